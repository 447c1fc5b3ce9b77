package cyvito;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;

import javax.swing.JFrame;

/**
 * Tient lieu de visionneuse d'applets, qui ne tourne plus sur ce Java : les arguments NOM=valeur
 * deviennent les paramètres de l'applet, qui est initialisée, démarrée et montrée dans une fenêtre.
 */
public class Lanceur {

	public static void main(final String[] args) {
		CyviTo applet = new CyviTo();
		applet.setStub
		(
				new AppletStub()
				{
					public String getParameter(String nom)
					{
						for (String arg : args)
							if (arg.startsWith(nom + "="))
								return arg.substring(nom.length() + 1);
						return null;
					}
					public boolean isActive() { return true; }
					public URL getDocumentBase() { return null; }
					public URL getCodeBase() { return null; }
					public AppletContext getAppletContext() { return null; }
					public void appletResize(int largeur, int hauteur) {}
				}
		);
		JFrame fenetre = new JFrame("CyviTo");
		fenetre.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		fenetre.add(applet);
		applet.init();
		applet.start();
		fenetre.setSize(1100, 750);
		fenetre.setVisible(true);
	}
}
