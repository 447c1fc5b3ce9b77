package cyvito;

import com.jogamp.opengl.GL2;

/**
 * Les objets 3D prédéfinis : les listes d'affichage et la sphère texturée
 */
public class Objets3D {

	public static void initSymboles(Evaluateur evaluateur) {
		// -1.0 marque une liste pas encore construite ; initListes la remplace par le nom GL de la liste
		evaluateur.set("listecube", -1.0, LigneProg.Categorie.CategListe);
		evaluateur.set("listesphere", -1.0, LigneProg.Categorie.CategListe);
	}

	// construction des listes d'affichage, une seule fois au démarrage de GL
	public static void initListes(GL2 gl, Evaluateur evaluateur) {
		int liste = gl.glGenLists(2);

		// le cube de côté 1 centré sur l'origine : une face par axe et par sens
		float[][] coins = {{0, 0}, {1, 0}, {1, 1}, {0, 1}};
		gl.glNewList(liste, GL2.GL_COMPILE);
		gl.glBegin(GL2.GL_QUADS);
		for (int axe = 0; axe < 3; axe++) {
			for (int signe = 1; signe >= -1; signe -= 2) {
				float[] normale = new float[3];
				normale[axe] = signe;
				gl.glNormal3fv(normale, 0);
				// les coins tournent dans le sens direct vus de l'extérieur
				for (float[] coin : coins) {
					float[] sommet = new float[3];
					sommet[axe] = 0.5f * signe;
					sommet[(axe + 1) % 3] = (coin[0] - 0.5f) * signe;
					sommet[(axe + 2) % 3] = coin[1] - 0.5f;
					gl.glTexCoord2f(coin[0], coin[1]);
					gl.glVertex3fv(sommet, 0);
				}
			}
		}
		gl.glEnd();
		gl.glEndList();
		evaluateur.set("listecube", liste, LigneProg.Categorie.CategListe);

		// la sphère de rayon 1
		gl.glNewList(liste + 1, GL2.GL_COMPILE);
		mkSolidSphere(gl, 1.0, 32, 16);
		gl.glEndList();
		evaluateur.set("listesphere", liste + 1, LigneProg.Categorie.CategListe);
	}

	// sphère centrée sur l'origine, d'axe y : une bande de quadrilatères par pile, du pôle sud au pôle nord
	public static void mkSolidSphere(GL2 gl, double rayon, int tranches, int piles) {
		for (int pile = 0; pile < piles; pile++) {
			gl.glBegin(GL2.GL_QUAD_STRIP);
			for (int tranche = 0; tranche <= tranches; tranche++) {
				double longitude = 2.0 * Math.PI * tranche / tranches;
				for (int p = pile + 1; p >= pile; p--) {
					double latitude = Math.PI * p / piles - Math.PI / 2.0;
					double x = Math.cos(latitude) * Math.sin(longitude);
					double y = Math.sin(latitude);
					double z = Math.cos(latitude) * Math.cos(longitude);
					gl.glNormal3d(x, y, z);
					gl.glTexCoord2d((double) tranche / tranches, (double) p / piles);
					gl.glVertex3d(rayon * x, rayon * y, rayon * z);
				}
			}
			gl.glEnd();
		}
	}
}
