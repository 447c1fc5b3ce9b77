/*
 * Checks Evaluateur.getValeur on expression strings: operator priority, unary signs, number
 * suffixes, variables, functions and GL constants, and the exact message of each ErreurProg it
 * throws.
 */
package cyvito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

/**
 * Les règles de calcul des arguments et leurs erreurs.
 */
public class EvaluateurTest {

	Evaluateur evaluateur = new Evaluateur();

	void calcul(double attendu, String expression) throws ErreurProg {
		// The expression itself serves as the failure message, and results within 1e-9 pass.
		assertEquals(expression, attendu, evaluateur.getValeur(expression), 1e-9);
	}

	void erreur(String message, String expression) {
		assertEquals(message, assertThrows(ErreurProg.class, () -> evaluateur.getValeur(expression)).getMessage());
	}

	@Test
	public void prioritesEtSignes() throws ErreurProg {
		calcul(14, "2+3*4");
		// Gives 1 only if division groups from the left: (8/4)/2 is 1, while 8/(4/2) would be 4.
		calcul(1, "8/4/2");
		calcul(1, "5-3-1");
		calcul(-5, "1-2*3");
		calcul(-6, "2*-3");
		calcul(21, "(1+2)*(3+4)");
		calcul(2, "-(3-5)");
		// Unary minus stacks: 1 - (-(-2)) is 1 - 2 = -1.
		calcul(-1, "1---2");
		calcul(1.0005, "0.001*0.5+1");
	}

	@Test
	public void nombresSymbolesEtFonctions() throws ErreurProg {
		evaluateur.set("valeur0", 4, LigneProg.Categorie.CategVariable);
		calcul(7.5, "2.5f*3.0d");
		calcul(2, "valeur0/2");
		calcul(4, "sqrt(valeur0*4)");
		calcul(3, "2*cos(0)+1");
		calcul(Math.sin(1) + Math.cos(1), "sin(1)+cos(1)");
		calcul(2, "(sin(0)+1)*2");
		calcul(Math.sin(Math.cos(0)), "sin(cos(0))");
		calcul(1, "1-sin(3.141592653589793)");
		// With the standard values 0x4000 (16384) and 0x100 (256), the bitwise or is 16640.
		calcul(16640, "GL_COLOR_BUFFER_BIT|GL_DEPTH_BUFFER_BIT");
		calcul(1, "GL_LIGHT1&1");
		calcul(7, "1|2|4");
	}

	@Test
	public void erreurs() {
		erreur("la variable x n'existe pas", "x+1");
		erreur("la fonction foo est inconnue ou mal écrite", "foo(1)");
		// A trailing operator is reported with the whole text quoted as a number that fails.
		erreur("<1+> n'est pas un nombre", "1+");
	}
}
