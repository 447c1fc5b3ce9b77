/*
 * Renders a user-written program text with OpenGL, one instruction at a time. Each display pass
 * resets GL state left by the previous run, then parses and executes every semicolon-separated
 * instruction through a LigneProg bound to the shared Evaluateur. It stops at the first parse or
 * GL error and reports it with its line number in the error text area. init sets fixed GL state,
 * builds the Objets3D lists and uploads named textures whose GL ids become Evaluateur symbols;
 * initSymboles declares those names beforehand with -1.
 */
package cyvito;

import java.io.File;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLEventListener;
import com.jogamp.opengl.GLRunnable;
import com.jogamp.opengl.awt.GLCanvas;
import com.jogamp.opengl.glu.GLU;
import javax.swing.JTextArea;

public class Vue3D extends GLCanvas implements GLEventListener {

	private static final long serialVersionUID = 1L;
	private GLU glu = new GLU();
    
    JTextArea taProgramme;
    JTextArea taErreurs;
    Evaluateur evaluateur;

    int programShader, vertexShader, pixelShader;

    /**
     * Registering itself as its own listener routes init, reshape and display for this canvas to
     * the methods below, all sharing the one Evaluateur.
     */
    public Vue3D(GLCapabilities capabilities, JTextArea programme, Evaluateur symboles, JTextArea erreurs) {
        super(capabilities);
        taProgramme = programme;
        evaluateur = symboles;
        taErreurs = erreurs;
        addGLEventListener(this);
    }

    public void display(GLAutoDrawable drawable) {
        GL2 gl = drawable.getGL().getGL2();

        // A single LigneProg is reused for the whole pass, so each instruction must be analysed
        // before it is executed.
        LigneProg instruction = new LigneProg(evaluateur);

        // reset the GL state left over by a previous, possibly interrupted, program
        while (gl.glGetError() != GL.GL_NO_ERROR) {
        }
        gl.glEnd();
        // glEnd outside a primitive records an error, read here so that it does not stop the pops
        while (gl.glGetError() != GL.GL_NO_ERROR) {
        }
        // Pops the current matrix stack until GL reports an error, which happens once only the
        // base matrix is left; reading that error here keeps it from being blamed on the first
        // instruction.
        while (true) {
            gl.glPopMatrix();
            if (gl.glGetError() != GL.GL_NO_ERROR) {
                break;
            }
        }
        // A run with no error leaves this area empty.
        taErreurs.setText("");

        String texte = taProgramme.getText();
        int numl = 0;
        for (String ligne : texte.split("\n")) {
            numl++;
            for (String ligneinstr : ligne.split(";")) {
                // All whitespace is removed, so "x = 1" and "x=1" analyse alike; an empty segment
                // is still passed to the analyser.
                ligneinstr = ligneinstr.replaceAll("\\s", "");
                try {
                    instruction.analyser(ligneinstr);
                    instruction.executer(gl);
                } catch (ErreurProg e) {
                    taErreurs.setText("ligne " + numl + " : " + e.getLocalizedMessage());
                    return;
                }
                // GL is checked after every instruction so the message names the one that failed;
                // returning here also skips glFlush.
                int erreur = gl.glGetError();
                if (erreur != GL.GL_NO_ERROR) {
                    taErreurs.setText("ligne " + numl + " : " + instruction + " : " + glu.gluErrorString(erreur));
                    return;
                }
            }
        }

        gl.glFlush();
    }

    public void displayChanged(GLAutoDrawable drawable, boolean modeChanged, boolean deviceChanged) {
    }

    public void dispose(GLAutoDrawable drawable) {
    }

    public void init(GLAutoDrawable drawable) {
        GL2 gl = drawable.getGL().getGL2();
        gl.glShadeModel(GL2.GL_SMOOTH);
        gl.glClearColor(0.0f, 0.0f, 0.0f, 0.5f);
        gl.glClearDepth(1.0f);
        gl.glEnable(GL.GL_DEPTH_TEST);
        gl.glDepthFunc(GL.GL_LEQUAL);
        gl.glHint(GL2.GL_PERSPECTIVE_CORRECTION_HINT, GL.GL_NICEST);

        Objets3D.initListes(gl, evaluateur);

        loadTexture(gl, "texfauve", "cyvito/images/skintile18.jpg");
        loadTexture(gl, "texrouille", "cyvito/images/rust23.jpg");
        loadTexture(gl, "texsable", "cyvito/images/sandgrain.jpg");
        loadTexture(gl, "texparquet", "cyvito/images/parquet01.jpg");
        loadTexture(gl, "texfeuilles", "cyvito/images/leaves.jpg");
        loadTexture(gl, "texbeton", "cyvito/images/beton08.jpg");
        loadTexture(gl, "texbriques", "cyvito/images/briques.jpg");
        loadTexture(gl, "texterrain", "cyvito/images/terrain.jpg");
        loadTexture(gl, "texpierre", "cyvito/images/pierre13.jpg");
        loadTexture(gl, "texterre", "cyvito/images/terre.jpg");
        loadTexture(gl, "texlune", "cyvito/images/lune.jpg");

        loadTexture(gl, "bumpbriques", "cyvito/images/bumpbriques.jpg");
        loadTexture(gl, "bumppoints", "cyvito/images/bumppoints.jpg");
    }

    /**
     * Declares every texture name with the placeholder id -1; init later overwrites the same names
     * with real GL ids in loadTexture, so the two lists must match.
     */
    public static void initSymboles(Evaluateur evaluateur) {
        evaluateur.set("texfauve", -1.0, LigneProg.Categorie.CategTexture);
        evaluateur.set("texrouille", -1.0, LigneProg.Categorie.CategTexture);
        evaluateur.set("texsable", -1.0, LigneProg.Categorie.CategTexture);
        evaluateur.set("texparquet", -1.0, LigneProg.Categorie.CategTexture);
        evaluateur.set("texfeuilles", -1.0, LigneProg.Categorie.CategTexture);
        evaluateur.set("texbeton", -1.0, LigneProg.Categorie.CategTexture);
        evaluateur.set("texbriques", -1.0, LigneProg.Categorie.CategTexture);
        evaluateur.set("texterrain", -1.0, LigneProg.Categorie.CategTexture);
        evaluateur.set("texpierre", -1.0, LigneProg.Categorie.CategTexture);
        evaluateur.set("texterre", -1.0, LigneProg.Categorie.CategTexture);
        evaluateur.set("texlune", -1.0, LigneProg.Categorie.CategTexture);

        evaluateur.set("bumpbriques", -1.0, LigneProg.Categorie.CategTexture);
        evaluateur.set("bumppoints", -1.0, LigneProg.Categorie.CategTexture);
    }

    /**
     * Needs a current GL context. Generates one texture id, binds it, sets nearest filtering,
     * uploads the image as 3-component RGB bytes and stores the id under the symbol. The texture
     * stays bound afterwards.
     */
    void loadTexture(GL gl, String symbole, String filename) {
        TextureReader.Texture texture = TextureReader.readTexture(filename);
        int[] identifs = new int[1];
        gl.glGenTextures(1, identifs, 0);
        gl.glBindTexture(GL.GL_TEXTURE_2D, identifs[0]);
        gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, GL.GL_NEAREST);
        gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, GL.GL_NEAREST);
        gl.glTexImage2D(GL.GL_TEXTURE_2D, 0, 3, texture.getWidth(), texture.getHeight(), 0, GL.GL_RGB, GL.GL_UNSIGNED_BYTE, texture.getPixels());
        evaluateur.set(symbole, identifs[0], LigneProg.Categorie.CategTexture);
    }

    public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height) {
        GL2 gl = drawable.getGL().getGL2();
        // Clamping height to 1 avoids a division by zero in the aspect ratio: an 800x0 window
        // gives an aspect of 800.
        if (height <= 0) {
            height = 1;
        }
        float h = (float) width / height;

        gl.glViewport(0, 0, width, height);
        gl.glMatrixMode(GL2.GL_PROJECTION);
        gl.glLoadIdentity();
        // 45-degree vertical field of view; anything nearer than 1 or farther than 20 units is
        // clipped.
        glu.gluPerspective(45.0f, h, 1.0, 20.0);
        gl.glMatrixMode(GL2.GL_MODELVIEW);
        gl.glLoadIdentity();
    }

    /**
     * The symbol becomes "texture" followed by index, so index 2 sets "texture2".
     */
    public void loadUserTexture(File fichier, int index) {
        // dialogue annulé : rien ne change
        if (fichier == null) {
            return;
        }
        // une texture demande le contexte GL : le chargement passe par le thread GL
        invoke(false, new GLRunnable() {
            public boolean run(GLAutoDrawable drawable) {
                loadTexture(drawable.getGL(), "texture" + index, fichier.getPath());
                return true;
            }
        });
    }
}
