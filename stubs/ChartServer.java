// A stand-in for the chart service at tw.chart.finance.yahoo.com, for running and testing here.
// Start it from the project root with `java stubs/ChartServer.java PORT`; it listens on 127.0.0.1.
// GET /b?s=CODE answers a PNG line chart drawn from that code's prices in stubs/quotes.txt
// (one line a code: the code, then its prices, oldest first), or 404 for a code not listed there.
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpServer;

public class ChartServer {
	public static void main(String[] args) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/b", exchange -> {
			String query = exchange.getRequestURI().getQuery();
			String code = query == null ? "" : query.replaceFirst("^s=", "");
			double[] prices = null;
			for (String line : Files.readAllLines(Path.of("stubs", "quotes.txt")))
				if (line.startsWith(code + " "))
					prices = Arrays.stream(line.substring(code.length()).trim().split("\\s+"))
							.mapToDouble(Double::parseDouble).toArray();
			if (prices == null) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(chart(code, prices), "png", png);
				exchange.getResponseHeaders().set("Content-Type", "image/png");
				exchange.sendResponseHeaders(200, png.size());
				exchange.getResponseBody().write(png.toByteArray());
			}
			exchange.close();
		});
		server.start();
	}

	static BufferedImage chart(String code, double[] prices) {
		int width = 512, height = 288, margin = 30;
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, width, height);
		double min = Arrays.stream(prices).min().getAsDouble();
		double range = Math.max(Arrays.stream(prices).max().getAsDouble() - min, 1e-9);
		int[] xs = new int[prices.length], ys = new int[prices.length];
		for (int i = 0; i < prices.length; i++) {
			xs[i] = margin + i * (width - 2 * margin) / Math.max(prices.length - 1, 1);
			ys[i] = height - margin - (int) ((prices[i] - min) / range * (height - 3 * margin));
		}
		g.setColor(Color.RED);
		g.drawPolyline(xs, ys, prices.length);
		g.setColor(Color.BLACK);
		g.drawString(code + "  " + prices[prices.length - 1], margin, margin - 10);
		g.dispose();
		return image;
	}
}
