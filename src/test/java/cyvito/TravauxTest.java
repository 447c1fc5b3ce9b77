/*
 * Drives the whole program through the window that Lanceur.main opens. One applet is launched for
 * the class and shared by every test, which replaces the program text, renders a frame, reads the
 * centre pixel and compares it with a tolerance. Swing state is read or changed through
 * invokeAndWait, file dialogs are answered from the test thread, and GL reads run on the GL thread
 * through the view's invoke. State left by one test, such as a slider value, is reset by that
 * test.
 */
package cyvito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import com.jogamp.opengl.GL;

/**
 * Un test par travail de l'applet, sur la fenêtre ouverte par le Lanceur.
 */
public class TravauxTest {

	/**
	 * Shared by all tests, so the program text, variables and sliders carry over from one test to
	 * the next.
	 */
	static CyviTo applet;

	@BeforeClass
	public static void lancerApplet() throws Exception {
		applet = lancer("FPS=30");
		// Polls every 50 ms with no time limit until the texture symbol holds a non-negative
		// value.
		while (applet.evaluateur.get("texbriques") < 0)  // GL pas encore démarré
			Thread.sleep(50);
	}

	// ouvre une fenêtre par Lanceur.main et rend l'applet qu'elle contient
	static CyviTo lancer(String... args) throws Exception {
		// The new window is the only frame absent from this snapshot, and its content pane's first
		// component is the applet, as Lanceur adds nothing else.
		List<Frame> avant = Arrays.asList(Frame.getFrames());
		Lanceur.main(args);
		for (Frame f : Frame.getFrames())
			if (!avant.contains(f))
				return (CyviTo) ((JFrame) f).getContentPane().getComponent(0);
		throw new AssertionError("pas de fenêtre");
	}

	static void edt(Runnable r) throws Exception {
		// Blocks the test thread until the task has run on the Swing thread, so later assertions
		// see its effects.
		SwingUtilities.invokeAndWait(r);
	}

	// le programme initial suivi de lignes tapées à partir de la ligne 14
	static void taper(String lignes) throws Exception {
		edt(() -> applet.taProgramme.setText(applet.sProgrammeInitial + lignes));
	}

	// dessine une image et lit la couleur du centre de la vue
	static int[] centre() {
		// Three bytes: one RGB pixel.
		ByteBuffer octets = ByteBuffer.allocateDirect(3);
		// Passing true waits until the runnable has run inside a display on the GL thread, so the
		// read sees a freshly drawn frame.
		applet.vue3D.invoke(true, d -> {
			d.getGL().glReadPixels(d.getSurfaceWidth() / 2, d.getSurfaceHeight() / 2, 1, 1, GL.GL_RGB, GL.GL_UNSIGNED_BYTE, octets);
			return true;
		});
		// Masking turns signed bytes into 0..255, e.g. byte -1 becomes 255.
		return new int[] {octets.get(0) & 255, octets.get(1) & 255, octets.get(2) & 255};
	}

	static String erreur() throws Exception {
		String[] texte = new String[1];
		// A one-element array carries the text out of the lambda, which cannot assign a local.
		edt(() -> texte[0] = applet.taMessageErreur.getText());
		return texte[0];
	}

	static void proche(int[] attendu, int[] lu) {
		// Each channel may differ by up to 3, which absorbs rounding between float colours and
		// bytes.
		for (int i = 0; i < 3; i++)
			assertTrue(Arrays.toString(lu) + " au lieu de " + Arrays.toString(attendu), Math.abs(attendu[i] - lu[i]) <= 3);
	}

	// l'élément de menu au bout du chemin, ex. "Source", "Record", "Memoire 1"
	static JMenuItem menu(String... chemin) {
		// Each path name is matched among the current level's items, and the last match wins. The
		// search descends only when the match is a menu, and a name that matches nothing keeps the
		// previous item.
		JMenuItem item = null;
		Component[] fils = applet.getJMenuBar().getComponents();
		for (String nom : chemin) {
			for (Component c : fils)
				if (((JMenuItem) c).getText().equals(nom))
					item = (JMenuItem) c;
			if (item instanceof JMenu)
				fils = ((JMenu) item).getMenuComponents();
		}
		return item;
	}

	// presse l'élément de menu et répond au dialogue de fichiers qu'il ouvre : choisit le fichier,
	// puis valide ou annule
	static void dialogue(JMenuItem item, File fichier, boolean valider) throws Exception {
		// invokeLater rather than invokeAndWait, because the click opens a modal dialog that holds
		// the Swing thread until answered, which would block the test thread forever.
		SwingUtilities.invokeLater(() -> item.doClick());
		JFileChooser choix = attendre(JFileChooser.class);
		edt(() -> {
			choix.setSelectedFile(fichier);
			if (valider)
				choix.approveSelection();
			else
				choix.cancelSelection();
		});
		// The empty task runs only after the click's handler has finished past the closed dialog,
		// so the save or load is done before the caller asserts.
		edt(() -> {});
	}

	// attend qu'une fenêtre affichée contienne un composant de ce type
	static <T> T attendre(Class<T> type) throws Exception {
		// Up to 100 tries 50 ms apart, about five seconds, and the sleep runs after each failed
		// pass.
		for (int essai = 0; essai < 100; essai++, Thread.sleep(50))
			for (Window w : Window.getWindows())
				if (w.isShowing() && chercher(w, type) != null)
					return chercher(w, type);
		throw new AssertionError("pas de " + type.getSimpleName());
	}

	static <T> T chercher(Component c, Class<T> type) {
		// Depth-first, the component itself first, returning the first match found.
		if (type.isInstance(c))
			return type.cast(c);
		if (c instanceof Container)
			for (Component fils : ((Container) c).getComponents()) {
				T trouve = chercher(fils, type);
				if (trouve != null)
					return trouve;
			}
		return null;
	}

	static AbstractButton bouton(String texte) {
		// Buttons are looked up among the siblings of the time field, in the same container.
		for (Component c : ((Container) applet.tfVariableTemps.getParent()).getComponents())
			if (c instanceof AbstractButton && ((AbstractButton) c).getText().equals(texte))
				return (AbstractButton) c;
		throw new AssertionError(texte);
	}

	/**
	 * A textured square from (-1,-1) to (1,1) at depth -3, covering the view centre, with texture
	 * coordinates spanning 0..1.
	 */
	static final String CARRE = "glBegin(GL_QUADS); glTexCoord2f(0,0); glVertex3f(-1,-1,-3); glTexCoord2f(1,0); glVertex3f(1,-1,-3);"
			+ " glTexCoord2f(1,1); glVertex3f(1,1,-3); glTexCoord2f(0,1); glVertex3f(-1,1,-3); glEnd();";

	@Test
	public void demarrage() throws Exception {
		// The FPS=30 argument reaches the applet through the stub's getParameter.
		assertEquals(30, applet.FPS);
		assertEquals(Arrays.asList("Fichier", "Source", "Textures", "Symboles"), Arrays.asList(
				applet.getJMenuBar().getMenu(0).getText(), applet.getJMenuBar().getMenu(1).getText(),
				applet.getJMenuBar().getMenu(2).getText(), applet.getJMenuBar().getMenu(3).getText()));
		// lancée sur le thread Swing, l'applet est lue avant que la vue ne dessine et n'efface le message
		String[] lu = new String[3];
		edt(() -> {
			try {
				// A non-numeric FPS value is expected to fall back to 20 and leave a message.
				CyviTo autre = lancer("FPS=vite");
				lu[0] = "" + autre.FPS;
				lu[1] = autre.taMessageErreur.getText();
				lu[2] = autre.taProgramme.getText();
				// Closes the second window so that only the shared one remains.
				SwingUtilities.getWindowAncestor(autre).dispose();
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		assertEquals(Arrays.asList("20", "Erreur dans la valeur du paramètre FPS de l'applet", applet.sProgrammeInitial), Arrays.asList(lu));
	}

	@Test
	public void programmeDessine() throws Exception {
		// A red triangle at depth -4 covers the centre, and no error is expected.
		taper("glBegin(GL_TRIANGLES); glColor3f(1,0,0); glVertex3f(-1,-1,-4); glVertex3f(1,-1,-4); glVertex3f(0,1,-4); glEnd();");
		proche(new int[] {255, 0, 0}, centre());
		assertEquals("", erreur());
	}

	@Test
	public void erreursSignalees() throws Exception {
		// la ligne fautive arrête l'image : le carré de la ligne 15 n'est pas dessiné
		taper("glFoo(1);\nglColor3f(1,1,1);" + CARRE);
		// Black is what the centre shows when nothing is drawn over it.
		proche(new int[] {0, 0, 0}, centre());
		assertEquals("ligne 14 : fonction opengl inconnue : glFoo/1", erreur());
		// les matrices empilées avant l'erreur sont dépilées à chaque image : pas de débordement
		taper("glPushMatrix(); glPushMatrix(); glFoo(1);");
		// Forty frames would push eighty matrices if none were popped, and the message must still
		// be the parse error rather than a stack error.
		for (int i = 0; i < 40; i++)
			centre();
		assertEquals("ligne 14 : fonction opengl inconnue : glFoo/1", erreur());
		// 3 is not a valid capability: the error comes from GL while drawing and is reported with
		// the CodeFt name.
		taper("glEnable(3);");
		centre();
		assertEquals("ligne 14 : glEnable_1 : invalid enumerant", erreur());
	}

	@Test
	public void expressions() throws Exception {
		// Traced: sqrt(0.25)*2 = 1, -(1-3)/2-1 = 2/2-1 = 0, and 16640/16640 = 1, hence magenta.
		taper("glColor3f(sqrt(0.25f)*2, -(1-3)/2-1, (GL_COLOR_BUFFER_BIT|GL_DEPTH_BUFFER_BIT)/16640);" + CARRE);
		proche(new int[] {255, 0, 255}, centre());
	}

	@Test
	public void chronometre() throws Exception {
		// Any elapsed time above 0.001 s makes the red term at least 1, hence full red.
		taper("glColor3f(temps*1000, 0, 0);" + CARRE);
		JToggleButton goStop = (JToggleButton) bouton("Go/Stop");
		edt(() -> goStop.doClick());
		// The clock runs for about 300 ms between the two clicks.
		Thread.sleep(300);
		edt(() -> goStop.doClick());
		assertTrue(applet.evaluateur.get("temps") > 0);
		// Accepts a comma or a point as the decimal separator and requires a non-zero digit, so
		// the time is positive and under one second.
		assertTrue(applet.tfVariableTemps.getText().matches("temps = 0[,.]\\d*[1-9]\\d*s"));
		proche(new int[] {255, 0, 0}, centre());
		edt(() -> bouton("Reset").doClick());
		assertEquals(0.0, applet.evaluateur.get("temps"), 0.0);
		assertEquals("temps = 0,00s", applet.tfVariableTemps.getText());
		proche(new int[] {0, 0, 0}, centre());
	}

	@Test
	public void curseurs() throws Exception {
		taper("glColor3f(valeur2/100, 0, 0);" + CARRE);
		// The slider update reaches valeur2 within this Swing call, as the next line checks at
		// once; 100/100 gives full red.
		edt(() -> applet.jVariableValeur[2].setValue(100));
		assertEquals(100.0, applet.evaluateur.get("valeur2"), 0.0);
		proche(new int[] {255, 0, 0}, centre());
		// Puts the slider back so that later tests see valeur2 at 0.
		edt(() -> applet.jVariableValeur[2].setValue(0));
	}

	@Test
	public void numerotation() throws Exception {
		edt(() -> applet.taProgramme.setText("a\nb\nc"));
		// Line numbers are not refreshed as soon as the text changes, hence the wait.
		Thread.sleep(2500);
		// Each number is followed by a space and a newline, the last one included.
		assertEquals("1 \n2 \n3 \n", applet.taNumLignes.getText());
	}

	@Test
	public void menuFichier() throws Exception {
		File fichier = File.createTempFile("cyvito", ".txt");
		taper("glEnd();");
		dialogue(menu("Fichier", "Enregistrer sous ..."), fichier, true);
		// The saved file holds the program text exactly, with nothing appended.
		assertEquals(applet.sProgrammeInitial + "glEnd();", new String(Files.readAllBytes(fichier.toPath())));
		// un dialogue annulé n'écrit ni ne lit le fichier choisi
		taper("");
		// After cancelling, the file keeps its old content even though the program is now empty.
		dialogue(menu("Fichier", "Enregistrer sous ..."), fichier, false);
		assertEquals(applet.sProgrammeInitial + "glEnd();", new String(Files.readAllBytes(fichier.toPath())));
		edt(() -> menu("Fichier", "Nouveau").doClick());
		assertEquals(applet.sProgrammeInitial, applet.taProgramme.getText());
		dialogue(menu("Fichier", "Ouvrir ..."), fichier, false);
		assertEquals(applet.sProgrammeInitial, applet.taProgramme.getText());
		dialogue(menu("Fichier", "Ouvrir ..."), fichier, true);
		assertEquals(applet.sProgrammeInitial + "glEnd();", applet.taProgramme.getText());
		// un échec d'écriture est annoncé
		dialogue(menu("Fichier", "Enregistrer sous ..."), new File(fichier, "x.txt"), true);
		JOptionPane message = attendre(JOptionPane.class);
		assertTrue(message.getMessage().toString().startsWith("Enregistrement impossible : "));
		// Setting the value closes the message dialog.
		edt(() -> message.setValue(JOptionPane.OK_OPTION));
		fichier.delete();
	}

	@Test
	public void memoires() throws Exception {
		taper("glEnd();");
		// Stores the program in the second memory, which is then restored after the text is
		// emptied.
		edt(() -> menu("Source", "Record", "Memoire 2").doClick());
		taper("");
		edt(() -> menu("Source", "Restore", "Memoire 2").doClick());
		assertEquals(applet.sProgrammeInitial + "glEnd();", applet.taProgramme.getText());
	}

	@Test
	public void symboles() throws Exception {
		edt(() -> {
			applet.taProgramme.setText("");
			// Both clicks run in one Swing task. The function inserts a template with one argN
			// placeholder per argument, and the constant inserts its bare name.
			menu("Symboles", "Transformations", "glRotatef/4").doClick();
			menu("Symboles", "Eclairage", "GL_LIGHT0").doClick();
		});
		assertEquals("glRotatef(arg0, arg1, arg2, arg3);GL_LIGHT0", applet.taProgramme.getText());
	}

	@Test
	public void texturesIntegrees() throws Exception {
		taper("glColor3f(1,1,1); glEnable(GL_TEXTURE_2D); glBindTexture(GL_TEXTURE_2D, texbriques);" + CARRE + "glDisable(GL_TEXTURE_2D);");
		// The expected centre is the colour of the built-in brick texture.
		proche(new int[] {170, 60, 40}, centre());
		assertEquals("", erreur());
	}

	@Test
	public void listesAffichage() throws Exception {
		// Display list names appear as items under the Symboles menu.
		assertEquals("listecube", menu("Symboles", "Liste d'affichage", "listecube").getText());
		// Rotated 30 degrees about (1,1,0) at depth -4, the unit cube still covers the centre.
		taper("glColor3f(1,1,1); glTranslatef(0,0,-4); glRotatef(30,1,1,0); glCallList(listecube);");
		proche(new int[] {255, 255, 255}, centre());
	}

	@Test
	public void sphere() throws Exception {
		// A radius-1 sphere at depth -4 covers the centre.
		taper("glColor3f(1,0,0); glTranslatef(0,0,-4); glutSolidSphere(1.0, 32, 16);");
		proche(new int[] {255, 255, 255}, centre());
	}

	@Test
	public void chargerTexture0() throws Exception {
		File image = File.createTempFile("cyvito", ".png");
		// A uniform 8x8 image, so every sampled texel has the same colour.
		BufferedImage bleu = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 64; i++)
			bleu.setRGB(i % 8, i / 8, 0x2060C0);
		ImageIO.write(bleu, "png", image);
		taper("glColor3f(1,1,1); glEnable(GL_TEXTURE_2D); glBindTexture(GL_TEXTURE_2D, texture0);" + CARRE + "glDisable(GL_TEXTURE_2D);");
		// Cancelling loads nothing, so texture0 is still undefined when the program runs.
		dialogue(menu("Textures", "Charger texture0..."), image, false);
		centre();
		assertEquals("ligne 14 : la variable texture0 n'existe pas", erreur());
		dialogue(menu("Textures", "Charger texture0..."), image, true);
		// Once the image is loaded, the square shows its colour and texture0 holds a value other
		// than -1.
		proche(new int[] {0x20, 0x60, 0xC0}, centre());
		assertNotEquals(-1.0, applet.evaluateur.get("texture0"), 0.0);
		image.delete();
	}
}
