/*
 * Checks LigneProg.analyser on single instructions. It covers which CodeFt a name and argument
 * count select, how the arguments land in params, and how comments and empty lines leave fonction
 * null.
 */
package cyvito;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;

import org.junit.Test;

/**
 * L'analyse d'une instruction : arités, commentaires et erreurs.
 */
public class LigneProgTest {

	LigneProg instruction = new LigneProg(new Evaluateur());

	void erreur(String message, String ligne) {
		assertEquals(message, assertThrows(ErreurProg.class, () -> instruction.analyser(ligne)).getMessage());
	}

	@Test
	public void arites() throws ErreurProg {
		instruction.analyser("glRotatef(90,0,0,1)");
		assertEquals(LigneProg.CodeFt.glRotate_3, instruction.fonction);
		// params has more slots than these four, since the nine-argument gluLookAt below fills it
		// exactly, so only the first four are compared.
		assertArrayEquals(new double[] {90, 0, 0, 1}, Arrays.copyOf(instruction.params, 4), 0);
		instruction.analyser("gluLookAt(0,0,5,0,0,0,0,1,GL_TRUE)");
		// GL_TRUE is evaluated like any other argument and stored as 1.
		assertArrayEquals(new double[] {0, 0, 5, 0, 0, 0, 0, 1, 1}, instruction.params, 0);
		instruction.analyser("glEnd()");
		assertEquals(LigneProg.CodeFt.glEnd_0, instruction.fonction);
		// An unknown name/arity pair is reported as name/count, here glRotatef with three
		// arguments.
		erreur("fonction opengl inconnue : glRotatef/3", "glRotatef(90,0,0)");
		// Seven arguments give a syntax error with the raw text, not the name/arity message.
		erreur("erreur de syntaxe : glFoo(1,2,3,4,5,6,7)", "glFoo(1,2,3,4,5,6,7)");
	}

	@Test
	public void commentairesEtLignesVides() throws ErreurProg {
		instruction.analyser("glEnd()//fin");
		assertEquals(LigneProg.CodeFt.glEnd_0, instruction.fonction);
		instruction.analyser("//glEnd()");
		assertNull(instruction.fonction);
		// glEnd is parsed just before so that the null after the empty line shows analyser clears
		// fonction rather than keeping the previous one.
		instruction.analyser("glEnd()");
		instruction.analyser("");
		assertNull(instruction.fonction);
		instruction.analyser("//");
		assertNull(instruction.fonction);
	}
}
