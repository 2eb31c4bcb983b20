/*
 * Stand-in for the pictures of the app's image host (which can't be had): a solid-colour PNG
 * for a picture id that the backend replacement's seed names, its colour taken from the id; and
 * the PNG encoding of the server's drawn pictures (MapPackage).
 */
package backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

final class Placeholder {
	private Placeholder() {
	}

	/** A 64x64 PNG of one colour, chosen by the id so that different pictures differ. */
	static byte[] png(String id) throws IOException {
		return solid(64, new Color((id.hashCode() * 0x9E3779B1) & 0xFFFFFF));
	}

	/** A square PNG of one colour. */
	static byte[] solid(int size, Color colour) throws IOException {
		BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(colour);
		g.fillRect(0, 0, size, size);
		g.dispose();
		return png(img);
	}

	static byte[] png(BufferedImage img) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
