/*
 * Evaluates arithmetic text by repeated regex rewriting instead of a parser, against a table of
 * named values that starts with OpenGL constants, each tagged with a category. getValeur drops f
 * or d suffixes from number literals, then each stage rewrites the string until its pattern stops
 * matching and passes it on: function calls, names, parenthesised groups, * and /, + and -, | and
 * &, then one final parse. Each rewrite puts a computed number back into the text, so later stages
 * see only numbers and operators. Callers add variables with set and read them with get or
 * getCategorie; an unknown name or function, or leftover text, raises ErreurProg.
 */
package cyvito;

import cyvito.LigneProg.Categorie;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Interpréteur à minima, pas de parser
 */
public class Evaluateur {
	/**
	 * Name to value-and-category table; getValeur2 reads it to replace names, and set may
	 * overwrite any entry, including the constants loaded by the constructor.
	 */
	private Hashtable<String, Couple> symboles;
	/**
	 * Maps the lowercase names that getValeur1 accepts before a parenthesis to the math function
	 * to apply.
	 */
	private Hashtable<String, CodeFt> codesfts;

	/**
	 * Loads each OpenGL constant under its own case-sensitive name, so program text can use names
	 * such as GL_QUADS as values.
	 */
	public Evaluateur() {
		symboles = new Hashtable<>();
		symboles.put("GL_TRUE", new Couple(GL.GL_TRUE, Categorie.CategEtat));
		symboles.put("GL_FALSE", new Couple(GL.GL_FALSE, Categorie.CategEtat));
		symboles.put("GL_SMOOTH", new Couple(GL2.GL_SMOOTH, Categorie.CategEtat));
		symboles.put("GL_FLAT", new Couple(GL2.GL_FLAT, Categorie.CategEtat));
		symboles.put("GL_CULL_FACE", new Couple(GL.GL_CULL_FACE, Categorie.CategEtat));
		symboles.put("GL_DEPTH_TEST", new Couple(GL.GL_DEPTH_TEST, Categorie.CategEtat));
		symboles.put("GL_POLYGON", new Couple(GL2.GL_POLYGON, Categorie.CategDessin));
		symboles.put("GL_POINTS", new Couple(GL.GL_POINTS, Categorie.CategDessin));
		symboles.put("GL_LINES", new Couple(GL.GL_LINES, Categorie.CategDessin));
		symboles.put("GL_TRIANGLES", new Couple(GL.GL_TRIANGLES, Categorie.CategDessin));
		symboles.put("GL_QUADS", new Couple(GL2.GL_QUADS, Categorie.CategDessin));
		symboles.put("GL_TRIANGLE_STRIP", new Couple(GL.GL_TRIANGLE_STRIP, Categorie.CategDessin));
		symboles.put("GL_TRIANGLE_FAN", new Couple(GL.GL_TRIANGLE_FAN, Categorie.CategDessin));
		symboles.put("GL_MODELVIEW", new Couple(GL2.GL_MODELVIEW, Categorie.CategTransformation));
		symboles.put("GL_PROJECTION", new Couple(GL2.GL_PROJECTION, Categorie.CategTransformation));
		symboles.put("GL_BLEND", new Couple(GL.GL_BLEND, Categorie.CategDivers));
		symboles.put("GL_SRC_ALPHA", new Couple(GL.GL_SRC_ALPHA, Categorie.CategDivers));
		symboles.put("GL_ONE_MINUS_SRC_ALPHA", new Couple(GL.GL_ONE_MINUS_SRC_ALPHA, Categorie.CategDivers));
		symboles.put("GL_LEQUAL", new Couple(GL.GL_LEQUAL, Categorie.CategDivers));
		symboles.put("GL_LIGHTING", new Couple(GL2.GL_LIGHTING, Categorie.CategEclairage));
		symboles.put("GL_LIGHT0", new Couple(GL2.GL_LIGHT0, Categorie.CategEclairage));
		symboles.put("GL_LIGHT1", new Couple(GL2.GL_LIGHT1, Categorie.CategEclairage));
		symboles.put("GL_LIGHT2", new Couple(GL2.GL_LIGHT2, Categorie.CategEclairage));
		symboles.put("GL_LIGHT3", new Couple(GL2.GL_LIGHT3, Categorie.CategEclairage));
		symboles.put("GL_LIGHT4", new Couple(GL2.GL_LIGHT4, Categorie.CategEclairage));
		symboles.put("GL_LIGHT5", new Couple(GL2.GL_LIGHT5, Categorie.CategEclairage));
		symboles.put("GL_LIGHT6", new Couple(GL2.GL_LIGHT6, Categorie.CategEclairage));
		symboles.put("GL_LIGHT7", new Couple(GL2.GL_LIGHT7, Categorie.CategEclairage));
		symboles.put("GL_AMBIENT", new Couple(GL2.GL_AMBIENT, Categorie.CategEclairage));
		symboles.put("GL_AMBIENT_AND_DIFFUSE", new Couple(GL2.GL_AMBIENT_AND_DIFFUSE, Categorie.CategEclairage));
		symboles.put("GL_DIFFUSE", new Couple(GL2.GL_DIFFUSE, Categorie.CategEclairage));
		symboles.put("GL_SPECULAR", new Couple(GL2.GL_SPECULAR, Categorie.CategEclairage));
		symboles.put("GL_POSITION", new Couple(GL2.GL_POSITION, Categorie.CategEclairage));
		symboles.put("GL_SHININESS", new Couple(GL2.GL_SHININESS, Categorie.CategEclairage));
		symboles.put("GL_EMISSION", new Couple(GL2.GL_EMISSION, Categorie.CategEclairage));
		symboles.put("GL_SPOT_CUTOFF", new Couple(GL2.GL_SPOT_CUTOFF, Categorie.CategEclairage));
		symboles.put("GL_SPOT_DIRECTION", new Couple(GL2.GL_SPOT_DIRECTION, Categorie.CategEclairage));
		symboles.put("GL_SPOT_EXPONENT", new Couple(GL2.GL_SPOT_EXPONENT, Categorie.CategEclairage));
		symboles.put("GL_FOG", new Couple(GL2.GL_FOG, Categorie.CategEclairage));
		symboles.put("GL_FOG_MODE", new Couple(GL2.GL_FOG_MODE, Categorie.CategEclairage));
		symboles.put("GL_EXP", new Couple(GL2.GL_EXP, Categorie.CategEclairage));
		symboles.put("GL_EXP2", new Couple(GL2.GL_EXP2, Categorie.CategEclairage));
		symboles.put("GL_FOG_COLOR", new Couple(GL2.GL_FOG_COLOR, Categorie.CategEclairage));
		symboles.put("GL_FOG_DENSITY", new Couple(GL2.GL_FOG_DENSITY, Categorie.CategEclairage));
		symboles.put("GL_COLOR_MATERIAL", new Couple(GL2.GL_COLOR_MATERIAL, Categorie.CategMateriau));
		symboles.put("GL_MULTISAMPLE", new Couple(GL.GL_MULTISAMPLE, Categorie.CategTexture));
		symboles.put("GL_TEXTURE_2D", new Couple(GL.GL_TEXTURE_2D, Categorie.CategTexture));
		symboles.put("GL_COLOR_BUFFER_BIT", new Couple(GL.GL_COLOR_BUFFER_BIT, Categorie.CategDessin));
		symboles.put("GL_DEPTH_BUFFER_BIT", new Couple(GL.GL_DEPTH_BUFFER_BIT, Categorie.CategDessin));
		symboles.put("GL_FRONT", new Couple(GL.GL_FRONT, Categorie.CategDessin));
		symboles.put("GL_BACK", new Couple(GL.GL_BACK, Categorie.CategDessin));
		symboles.put("GL_FRONT_AND_BACK", new Couple(GL.GL_FRONT_AND_BACK, Categorie.CategDessin));

		codesfts = new Hashtable<>();
		codesfts.put("sin", CodeFt.SIN);
		codesfts.put("cos", CodeFt.COS);
		codesfts.put("tan", CodeFt.TAN);
		codesfts.put("asin", CodeFt.ASIN);
		codesfts.put("acos", CodeFt.ACOS);
		codesfts.put("atan", CodeFt.ATAN);
		codesfts.put("sqrt", CodeFt.SQRT);
	}

	/**
	 * Leftmost run of digits and dots followed by f or d; getValeur drops the letter, so 2.5f*3d
	 * becomes 2.5*3 after two passes.
	 */
	private final Pattern nombre = Pattern.compile("^(.*?)([0-9.]+)[fd](.*)$");
	/**
	 * Group 1 is the shortest prefix before a lowercase name and an opening parenthesis; the
	 * greedy group 3 runs to the last closing parenthesis in the string, which may lie beyond the
	 * call, so getValeur1 finds the real end by counting.
	 */
	private final Pattern fonction = Pattern.compile("^(.*?)([a-z]+)\\((.*)\\)(.*)$");
	private final Pattern symbole = Pattern.compile("^(.*?)([a-zA-Z_][a-zA-Z0-9_]*)(.*)$");
	/**
	 * The greedy prefix finds the last opening parenthesis whose content holds no other
	 * parenthesis, which is always an innermost group.
	 */
	private final Pattern parentheses = Pattern.compile("^(.*)\\(([^()]+)\\)(.*)$");
	/**
	 * Leftmost pair joined by * or /; only the right operand may carry a sign, as in 2*-3.
	 */
	private final Pattern produit = Pattern.compile("^(.*?)([^*/+-]+)([*/])([+-]?[^*/+-]+)(.*?)$");
	/**
	 * Leftmost pair joined by + or -, each operand with an optional sign, so 1-2-3 is reduced as
	 * (1-2)-3.
	 */
	private final Pattern somme = Pattern.compile("^(.*?)([+-]?[^+\\-]+)([+-])([+-]?[^+\\-]+)(.*?)$");
	private final Pattern logique = Pattern.compile("^(.*?)([+-]?[^+\\-|&]+)([\\|\\&])([+-]?[^+\\-|&]+)(.*?)$");

	/**
	 * An existing name, built-in or not, silently takes the new value and category.
	 */
	public void set(String nom, double valeur, Categorie categ) {
		symboles.put(nom, new Couple(valeur, categ));
	}

	/**
	 * A missing name raises ErreurProg rather than returning a default.
	 */
	public double get(String nom) throws ErreurProg {
		Couple cple = symboles.get(nom);
		if (cple != null)
			return cple.valeur;
		throw new ErreurProg("la variable " + nom + " n'existe pas");
	}

	public Categorie getCategorie(String nom) throws ErreurProg {
		Couple cple = symboles.get(nom);
		if (cple != null)
			return cple.categorie;
		throw new ErreurProg("la variable " + nom + " n'existe pas");
	}

	/**
	 * Returns a sorted copy of the names, so later set calls leave a list already handed out
	 * unchanged.
	 */
	public Iterable<String> getSymboles() {
		ArrayList<String> liste = Collections.list(symboles.keys());
		Collections.sort(liste);
		return liste;
	}

	/**
	 * A lone literal, even with an f or d suffix, which Double.parseDouble accepts, returns at
	 * once; anything else goes through suffix removal and the staged rewrites.
	 */
	double getValeur(String expression) throws ErreurProg {
		try {
			return Double.parseDouble(expression);
		} catch (NumberFormatException exc) {
			// la chaine expression contient des nombres du genre 6.285f qu'il faut
			// transformer en 6.285 ;
			for (Matcher m = nombre.matcher(expression); m.matches(); m = nombre.matcher(expression)) {
				// Only the suffix letter is removed; the loop rematches from the start until no
				// digit run is followed by f or d.
				expression = m.group(1) + m.group(2) + m.group(3);
			}
			return getValeur1(expression);
		}
	}

	double getValeur1(String expression) throws ErreurProg {
		// Functions are resolved before symbols, or a name such as sin would be looked up as a
		// variable and throw. The argument ends at the parenthesis that closes the call and goes
		// through getValeur1, so it may hold other calls, variables, parentheses and arithmetic.
		for (Matcher m = fonction.matcher(expression); m.matches(); m = fonction.matcher(expression)) {
			// suite is the text after the call's opening parenthesis; counting from depth 1, fin
			// stops just past the parenthesis that brings the depth to 0. For sin(0)*cos(0), suite
			// is 0)*cos(0), fin stops at 2, the argument is 0 and the remainder is *cos(0).
			String suite = m.group(3) + ")" + m.group(4);
			int fin = 0;
			for (int niveau = 1; niveau > 0 && fin < suite.length(); fin++)
				niveau += suite.charAt(fin) == '(' ? 1 : suite.charAt(fin) == ')' ? -1 : 0;
			double val = getValeur1(suite.substring(0, fin - 1));
			// A lowercase name missing from codesfts raises ErreurProg, after its argument has
			// been evaluated.
			CodeFt code = codesfts.get(m.group(2));
			if (code == null)
				throw new ErreurProg("la fonction " + m.group(2) + " est inconnue ou mal écrite");
			switch (code) {
				case SIN:
					val = Math.sin(val);
					break;
				case COS:
					val = Math.cos(val);
					break;
				case TAN:
					val = Math.tan(val);
					break;
				case ASIN:
					val = Math.asin(val);
					break;
				case ACOS:
					val = Math.acos(val);
					break;
				case ATAN:
					val = Math.atan(val);
					break;
				case SQRT:
					val = Math.sqrt(val);
					break;
				default:
					throw new ErreurProg("la fonction " + m.group(2) + " est inconnue ou mal écrite");
			}
			// The call is replaced by its value, giving 0.0*cos(0) in the example, and the loop
			// moves to the next call.
			expression = m.group(1) + texte(val) + suite.substring(fin);
		}
		return getValeur2(expression);
	}
	/**
	 * Replaces each identifier, leftmost first, through get, which throws for an unknown name; the
	 * value is appended by string concatenation, so x set to 2 turns x*3 into 2.0*3.
	 */
	double getValeur2(String expression) throws ErreurProg {
		for (Matcher m = symbole.matcher(expression); m.matches(); m = symbole.matcher(expression)) {
			expression = m.group(1) + get(m.group(2)) + m.group(3);
		}
		return getValeur3(expression);
	}
	/**
	 * Evaluates innermost groups through getValeur4: (1+(2*3))*2 becomes (1+6.0)*2, then 7.0*2,
	 * which goes to getValeur4 whole.
	 */
	double getValeur3(String expression) throws ErreurProg {
		for (Matcher m = parentheses.matcher(expression); m.matches(); m = parentheses.matcher(expression)) {
			expression = m.group(1) + texte(getValeur4(m.group(2))) + m.group(3);
		}
		return getValeur4(expression);
	}

	/**
	 * Reduces products and quotients left to right before any sum. For 1-2*3 the prefix is 1-, and
	 * the text becomes 1-+6.0, which getValeur5 turns into 1-6.0. Operands go through getValeur7,
	 * so they must already be plain numbers.
	 */
	private double getValeur4(String expression) throws ErreurProg {
		for (Matcher m = produit.matcher(expression); m.matches(); m = produit.matcher(expression)) {
			double gauche = getValeur7(m.group(2));
			String operateur = m.group(3);
			double droite = getValeur7(m.group(4));
			double val = 0;
			// Chains run left to right: 2*3*4 becomes +6.0*4, then ++24.0, because the prefix
			// keeps the earlier sign.
			if (operateur.equals("*"))
				val = gauche * droite;
			else if (operateur.equals("/"))
				val = gauche / droite;
			// un résultat négatif porte déjà son signe
			if (val < 0)
				expression = m.group(1) + texte(val) + m.group(5);
			else
				expression = m.group(1) + "+" + texte(val) + m.group(5);
		}
		return getValeur5(expression);
	}

	private double getValeur5(String expression) throws ErreurProg {
		// j'enlève les signes rajoutés à un résultat négatif ou positif
		expression = expression.replaceAll("--", "+");
		// With the -- rule first, --- ends as -: the first replacement leaves +-, which the last
		// one turns into -.
		expression = expression.replaceAll("\\+\\+", "+");
		expression = expression.replaceAll("-\\+", "-");
		expression = expression.replaceAll("\\+-", "-");
		// Sums run leftmost first: 1-2+3 becomes -1.0+3, whose signed left operand is read whole,
		// then 2.0.
		for (Matcher m = somme.matcher(expression); m.matches(); m = somme.matcher(expression)) {
			double gauche = getValeur7(m.group(2));
			String operateur = m.group(3);
			double droite = getValeur7(m.group(4));
			if (operateur.equals("+"))
				expression = m.group(1) + texte(gauche + droite) + m.group(5);
			else if (operateur.equals("-"))
				expression = m.group(1) + texte(gauche - droite) + m.group(5);
		}
		return getValeur6(expression);
	}

	/**
	 * Applies bitwise | and & to values truncated to int, left to right with no precedence between
	 * them: 1|2&2 becomes 3&2, then 2.
	 */
	private double getValeur6(String expression) throws ErreurProg {
		// j'enlève les signes rajoutés à un résultat négatif ou positif
		expression = expression.replaceAll("--", "+");
		expression = expression.replaceAll("\\+\\+", "+");
		expression = expression.replaceAll("-\\+", "-");
		expression = expression.replaceAll("\\+-", "-");
		// The int result is written without a decimal part, which getValeur7 still parses as a
		// double.
		for (Matcher m = logique.matcher(expression); m.matches(); m = logique.matcher(expression)) {
			double gauche = getValeur7(m.group(2));
			String operateur = m.group(3);
			double droite = getValeur7(m.group(4));
			if (operateur.equals("|"))
				expression = m.group(1) + ((int) gauche | (int) droite) + m.group(5);
			else if (operateur.equals("&"))
				expression = m.group(1) + ((int) gauche & (int) droite) + m.group(5);
		}
		return getValeur7(expression);
	}

	/**
	 * Whatever remains after sign collapsing must be one number, or ErreurProg quotes it between
	 * angle brackets.
	 */
	private double getValeur7(String expression) throws ErreurProg {
		// j'enlève les signes rajoutés à un résultat négatif ou positif
		expression = expression.replaceAll("--", "+");
		expression = expression.replaceAll("\\+\\+", "+");
		expression = expression.replaceAll("-\\+", "-");
		expression = expression.replaceAll("\\+-", "-");
		try {
			return Double.parseDouble(expression);
		} catch (NumberFormatException exc) {
			throw new ErreurProg("<" + expression + "> n'est pas un nombre");
		}
	}

	// un résultat remis dans l'expression s'écrit sans exposant, que les motifs ne sauraient pas relire
	private static String texte(double val) {
		// BigDecimal cannot hold infinite or NaN values, so those are written as Double.toString
		// writes them.
		return Double.isFinite(val) ? BigDecimal.valueOf(val).toPlainString() : String.valueOf(val);
	}

	// une énumération pour les codes de fonctions mathématiques
	enum CodeFt {
		/**
		 * Each constant has its own case in the switch of getValeur1.
		 */
		SIN, COS, TAN, ASIN, ACOS, ATAN, SQRT
	}

	// définition d'une classe pour décrire un couple de valeurs : la valeur réelle
	// et sa catégorie
	public class Couple {
		/**
		 * Couple is an inner class, so each instance also keeps a reference to the Evaluateur that
		 * created it.
		 */
		public double valeur;
		public Categorie categorie;

		public Couple(double val, Categorie categ) {
			valeur = val;
			categorie = categ;
		}
	}
}
