package cyvito;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

/**
 * Lecture d'une image de texture : une ressource du class-path (les images intégrées) ou un fichier
 */
public class TextureReader {

	public static Texture readTexture(String filename) {
		URL ressource = TextureReader.class.getClassLoader().getResource(filename);
		try {
			BufferedImage image = (ressource != null) ? ImageIO.read(ressource) : ImageIO.read(new File(filename));
			// ImageIO rend null quand aucun lecteur ne connaît le format
			if (image == null) {
				throw new IOException("format d'image inconnu");
			}
			return new Texture(image);
		} catch (IOException e) {
			throw new RuntimeException("texture illisible : " + filename, e);
		}
	}

	// une image décodée en octets RGB, prête pour glTexImage2D
	public static class Texture {
		private int largeur;
		private int hauteur;
		private ByteBuffer pixels;

		Texture(BufferedImage image) {
			largeur = image.getWidth();
			hauteur = image.getHeight();
			pixels = ByteBuffer.allocateDirect(largeur * hauteur * 3);
			// GL lit la première ligne comme le bas de l'image : les lignes vont donc de bas en haut
			for (int y = hauteur - 1; y >= 0; y--) {
				for (int x = 0; x < largeur; x++) {
					int rgb = image.getRGB(x, y);
					pixels.put((byte) (rgb >> 16)).put((byte) (rgb >> 8)).put((byte) rgb);
				}
			}
			pixels.flip();
		}

		public int getWidth() {
			return largeur;
		}

		public int getHeight() {
			return hauteur;
		}

		public ByteBuffer getPixels() {
			return pixels;
		}
	}
}
