/*
 * Turns one text line of a small OpenGL-style script into a function code plus up to nine numeric
 * arguments, then replays that call on a GL2 context. analyser removes a trailing "//" comment and
 * matches the call shape with regexes. It builds a "name/argcount" key, looks it up in codesfts,
 * and evaluates each argument text through Evaluateur into params. executer then switches on the
 * stored fonction and forwards params to GL2, GLU, GLUT or Objets3D. The two methods share the
 * fonction and params fields, so executer replays whatever the last analyser call left there.
 */
package cyvito;

import com.jogamp.opengl.util.gl2.GLUT;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.glu.GLU;

public class LigneProg {

	// Categorie d'une fonction
	public enum Categorie {
		/**
		 * Groups script functions by kind; getCategorie returns the group registered for a
		 * "name/argcount" key.
		 */
		CategListe,CategTexture,CategMateriau,CategVariable,CategShader,CategOpenGL,CategEtat,CategDessin,CategTransformation,CategEclairage,CategDivers
	}

	/**
	 * Value stored in codesfts: the code executer switches on, plus the category reported by
	 * getCategorie.
	 */
	public class Couple
	{
		public CodeFt codeft;
		public Categorie categorie;
		public Couple(CodeFt c,Categorie cat)
		{
			codeft=c;
			categorie = cat;
		}
	}

	 /**
	  * Internal codes executer dispatches on; several script names can map to one code, e.g.
	  * glVertex3f and glVertex3d both give glVertex_3.
	  */
	 enum CodeFt
	{		
		glShadeModel_1, 	
		glEnable_1,
		glDisable_1,
		glClearDepth_1,
		glDepthFunc_1,
		glClear_1,
		glClearColor_4,
		glMatrixMode_1,	
		glPushMatrix_0,
		glPopMatrix_0,
		glLoadIdentity_0,
		glTranslate_3,
		glScale_3,
		glRotate_3,
		glBegin_1,
		glEnd_0,
		glColor_3, //rgb
		glColor_4, // rgba
		glVertex_3,
		glNormal_3,	
		glPointSize_1,
		glCallList_1,
		gluLookAt_9,
		gluPerspective_4,
		glCullFace_1,
		glLightf_3,
		glLightfv_6,
		glMaterialf_3,
		glMaterialfv_6,
		glColorMaterial_2,
		glBindTexture_2,
		glTexCoord_2,
		glFogf_2,
		glFogfv_5,
		glutSolidTeapot_1,
		glutSolidCone_4,
		glutSolidCube_1,
		glutSolidCylinder_4,
		glutSolidDodecahedron_0,
		glutSolidSphere_3,
		glutSolidTetrahedron_0,
		glutSolidTorus_4,
		glBlendFunc_2
	}
	/**
	 * Keys carry their argument count, so the result reads like "glBegin/1", "glColor3f/3", in
	 * plain String sort order.
	 */
	public Iterable<String> getSymboles()
	{
		ArrayList<String> liste = Collections.list(codesfts.keys());
		Collections.sort(liste);
		return liste;
	}

	/**
	 * GLU and GLUT helpers are created once per instance and reused by every executer call.
	 */
	private GLU glu = new GLU();
	private GLUT glut = new GLUT();

	Evaluateur evaluateur;
	private Hashtable<String,Couple> codesfts; //table associative nom de fonction/nombre d'arguments -> code de fonction et categorie
	/**
	 * Code of the last parsed line; null after a blank or comment-only line, or when analyser
	 * threw.
	 */
	CodeFt fonction;
	/**
	 * Sized for the widest form, instr9. A parse overwrites only its first n slots, so higher
	 * slots keep values from earlier lines.
	 */
	double[] params = new double[9];
	
	/**
	 * Reused 4-float buffer for the vector variants of light, material and fog. Only absolute puts
	 * are used, so its position stays 0 when handed to GL.
	 */
	FloatBuffer fb4 = FloatBuffer.allocate(4);
	
	/**
	 * Each argument is [^,]+, so argument expressions cannot contain commas and the number of
	 * commas alone picks the pattern. The name must be letters and digits, directly followed by
	 * "(". There is no 7- or 8-argument form.
	 */
	Pattern instr0 = Pattern.compile("^([a-zA-Z0-9]+)\\(\\)$");
	Pattern instr1 = Pattern.compile("^([a-zA-Z0-9]+)\\(([^,]+)\\)$");
	Pattern instr2 = Pattern.compile("^([a-zA-Z0-9]+)\\(([^,]+),([^,]+)\\)$");
	Pattern instr3 = Pattern.compile("^([a-zA-Z0-9]+)\\(([^,]+),([^,]+),([^,]+)\\)$");
	Pattern instr4 = Pattern.compile("^([a-zA-Z0-9]+)\\(([^,]+),([^,]+),([^,]+),([^,]+)\\)$");
	Pattern instr5 = Pattern.compile("^([a-zA-Z0-9]+)\\(([^,]+),([^,]+),([^,]+),([^,]+),([^,]+)\\)$");
	Pattern instr6 = Pattern.compile("^([a-zA-Z0-9]+)\\(([^,]+),([^,]+),([^,]+),([^,]+),([^,]+),([^,]+)\\)$");
	Pattern instr9 = Pattern.compile("^([a-zA-Z0-9]+)\\(([^,]+),([^,]+),([^,]+),([^,]+),([^,]+),([^,]+),([^,]+),([^,]+),([^,]+)\\)$");
	
	
	/**
	 * Keys are "name/argcount". The f and d spellings share one code because executer always calls
	 * the double or float variant itself.
	 */
	public LigneProg(Evaluateur eval) {
		evaluateur = eval;
		codesfts = new Hashtable<String,Couple>();
		// ajout des fonctions
		codesfts.put("glEnable/1",new Couple(CodeFt.glEnable_1,Categorie.CategEtat));
		codesfts.put("glDisable/1",new Couple(CodeFt.glDisable_1,Categorie.CategEtat));
		codesfts.put("glClearDepth/1",new Couple(CodeFt.glClearDepth_1,Categorie.CategEtat));
		codesfts.put("glDepthFunc/1",new Couple(CodeFt.glDepthFunc_1,Categorie.CategEtat));
		codesfts.put("glShadeModel/1",new Couple(CodeFt.glShadeModel_1,Categorie.CategEtat));
		codesfts.put("glCullFace/1",new Couple(CodeFt.glCullFace_1,Categorie.CategEtat));
		codesfts.put("glClearColor/4",new Couple(CodeFt.glClearColor_4,Categorie.CategEtat));
		codesfts.put("glPointSize/1",new Couple(CodeFt.glPointSize_1,Categorie.CategEtat));

		codesfts.put("glClear/1",new Couple(CodeFt.glClear_1, Categorie.CategDessin));
		codesfts.put("glBegin/1",new Couple(CodeFt.glBegin_1, Categorie.CategDessin));
		codesfts.put("glEnd/0",new Couple(CodeFt.glEnd_0, Categorie.CategDessin));
		codesfts.put("glVertex3f/3",new Couple(CodeFt.glVertex_3, Categorie.CategDessin));
		codesfts.put("glVertex3d/3",new Couple(CodeFt.glVertex_3, Categorie.CategDessin));
		codesfts.put("glNormal3f/3",new Couple(CodeFt.glNormal_3, Categorie.CategDessin));
		codesfts.put("glNormal3d/3",new Couple(CodeFt.glNormal_3, Categorie.CategDessin));

		codesfts.put("glMatrixMode/1",new Couple(CodeFt.glMatrixMode_1,Categorie.CategTransformation));
		codesfts.put("glPushMatrix/0",new Couple(CodeFt.glPushMatrix_0,Categorie.CategTransformation));
		codesfts.put("glPopMatrix/0",new Couple(CodeFt.glPopMatrix_0,Categorie.CategTransformation));
		codesfts.put("glLoadIdentity/0",new Couple(CodeFt.glLoadIdentity_0, Categorie.CategTransformation));
		codesfts.put("glTranslatef/3",new Couple(CodeFt.glTranslate_3, Categorie.CategTransformation));
		codesfts.put("glTranslated/3",new Couple(CodeFt.glTranslate_3, Categorie.CategTransformation));
		codesfts.put("glScalef/3",new Couple(CodeFt.glScale_3, Categorie.CategTransformation));
		codesfts.put("glScaled/3",new Couple(CodeFt.glScale_3, Categorie.CategTransformation));
		// glRotatef/glRotated take four arguments (angle, x, y, z) even though their code is
		// glRotate_3; executer reads params[0..3].
		codesfts.put("glRotatef/4",new Couple(CodeFt.glRotate_3, Categorie.CategTransformation));
		codesfts.put("glRotated/4",new Couple(CodeFt.glRotate_3, Categorie.CategTransformation));
		codesfts.put("gluLookAt/9", new Couple(CodeFt.gluLookAt_9, Categorie.CategTransformation));
		codesfts.put("gluPerspective/4", new Couple(CodeFt.gluPerspective_4, Categorie.CategTransformation));

		codesfts.put("glLightf/3",new Couple(CodeFt.glLightf_3, Categorie.CategEclairage));
		// Script form with the vector written inline: light, parameter name, then four floats that
		// executer packs into fb4.
		codesfts.put("glLight4f/6",new Couple(CodeFt.glLightfv_6, Categorie.CategEclairage));
		// glFogi and glFogf share glFogf_2, so an integer fog value is passed to glFogf as a
		// float.
		codesfts.put("glFogi/2",new Couple(CodeFt.glFogf_2, Categorie.CategEclairage));
		codesfts.put("glFogf/2",new Couple(CodeFt.glFogf_2, Categorie.CategEclairage));		
		codesfts.put("glFog4f/5",new Couple(CodeFt.glFogfv_5, Categorie.CategEclairage));

		codesfts.put("glColor3f/3",new Couple(CodeFt.glColor_3, Categorie.CategMateriau));
		codesfts.put("glColor3d/3",new Couple(CodeFt.glColor_3, Categorie.CategMateriau));
		codesfts.put("glColor4f/4",new Couple(CodeFt.glColor_4, Categorie.CategMateriau));
		codesfts.put("glColor4d/4",new Couple(CodeFt.glColor_4, Categorie.CategMateriau));

		codesfts.put("glMaterialf/3",new Couple(CodeFt.glMaterialf_3, Categorie.CategMateriau));
		codesfts.put("glMaterial4f/6",new Couple(CodeFt.glMaterialfv_6, Categorie.CategMateriau));

		codesfts.put("glBindTexture/2",new Couple(CodeFt.glBindTexture_2, Categorie.CategTexture));
		codesfts.put("glTexCoord2f/2",new Couple(CodeFt.glTexCoord_2, Categorie.CategTexture));
		codesfts.put("glTexCoord2d/2",new Couple(CodeFt.glTexCoord_2, Categorie.CategTexture));
		codesfts.put("glColorMaterial/2",new Couple(CodeFt.glColorMaterial_2, Categorie.CategMateriau)); 

		codesfts.put("glCallList/1",new Couple(CodeFt.glCallList_1, Categorie.CategListe));

		codesfts.put("glutSolidTeapot/1",new Couple(CodeFt.glutSolidTeapot_1, Categorie.CategListe));
		codesfts.put("glutSolidCone/4",new Couple(CodeFt.glutSolidCone_4, Categorie.CategListe));
		codesfts.put("glutSolidCube/1",new Couple(CodeFt.glutSolidCube_1, Categorie.CategListe));
		codesfts.put("glutSolidCylinder/4",new Couple(CodeFt.glutSolidCylinder_4, Categorie.CategListe));
		codesfts.put("glutSolidDodecahedron/0",new Couple(CodeFt.glutSolidDodecahedron_0, Categorie.CategListe));
		codesfts.put("glutSolidSphere/3",new Couple(CodeFt.glutSolidSphere_3, Categorie.CategListe));
		codesfts.put("glutSolidTetrahedron/0",new Couple(CodeFt.glutSolidTetrahedron_0, Categorie.CategListe));
		codesfts.put("glutSolidTorus/4",new Couple(CodeFt.glutSolidTorus_4, Categorie.CategListe));

		codesfts.put("glBlendFunc/2",new Couple(CodeFt.glBlendFunc_2, Categorie.CategDivers));
	}

	/**
	 * nomfct must include the argument count, e.g. "glBegin/1"; a bare name or unknown key throws
	 * ErreurProg.
	 */
	public Categorie getCategorie(String nomfct) throws ErreurProg {
		Couple cple = codesfts.get(nomfct);
		if (cple!=null)
		{
			return cple.categorie;
		}
		else
		{
			throw new ErreurProg("la fonction "+nomfct+" n'existe pas") ;
		}
	}

	@Override
	public String toString()
	{
		// Needs a parsed instruction, since fonction is null after a blank line.
		return fonction.toString();
	}

	// copie 4 parametres a partir de l'indice dep dans le tampon fb4
	void recopierparamsfb4(int dep)
	{
		fb4.put(0, (float)params[dep]);
		fb4.put(1, (float)params[dep+1]);
		fb4.put(2, (float)params[dep+2]);
		fb4.put(3, (float)params[dep+3]);

	}


	/**
	 * A null fonction (blank or comment line) is a no-op. Arguments GL expects as int are
	 * truncated by the cast, e.g. 3.9 becomes 3.
	 */
	public void executer(GL2 gl) throws ErreurProg
	{
		// tous les parametres sont des double
		if (fonction==null) {
			return;
		}
		switch(fonction)
		{
		case glShadeModel_1: gl.glShadeModel((int)params[0]);break;
		case glEnable_1: gl.glEnable((int)params[0]);break;
		case glDisable_1: gl.glDisable((int)params[0]);break;
		case glClearDepth_1: gl.glClearDepth(params[0]);break;
		case glDepthFunc_1: gl.glDepthFunc((int)params[0]);break;
		case glClear_1: gl.glClear((int)params[0]);break;
		case glClearColor_4: gl.glClearColor((float)params[0], (float)params[1], (float)params[2], (float)params[3]);break;
		case glMatrixMode_1: gl.glMatrixMode((int)params[0]);break;
		case glPushMatrix_0: gl.glPushMatrix();break;
		case glPopMatrix_0: gl.glPopMatrix();break;
		case glLoadIdentity_0: gl.glLoadIdentity();break;
		case glTranslate_3: gl.glTranslated(params[0], params[1], params[2]);break;
		case glScale_3: gl.glScaled(params[0], params[1], params[2]);break;
		case glRotate_3: gl.glRotated(params[0], params[1], params[2], params[3]);break;
		case glBegin_1: gl.glBegin((int)params[0]);break;
		case glEnd_0: 
		{
			gl.glEnd();
			// Reads and discards the GL error flag right after glEnd, so an error left by this
			// Begin/End block is not seen by a later glGetError.
			gl.glGetError();
		}
		break;

		case glColor_3: gl.glColor3d(params[0], params[1], params[2]);break;
		case glColor_4: gl.glColor4d(params[0], params[1], params[2], params[3]);break;
		case glVertex_3: gl.glVertex3d(params[0], params[1], params[2]);break;
		case glNormal_3: gl.glNormal3d(params[0], params[1], params[2]);break;
		case glPointSize_1: gl.glPointSize((float)params[0]);break;
		case glCallList_1: gl.glCallList((int)params[0]);break;
		case gluLookAt_9: glu.gluLookAt(params[0], params[1], params[2], params[3], params[4], params[5], params[6], params[7], params[8]); break;
		case gluPerspective_4: glu.gluPerspective(params[0], params[1], params[2], params[3]);break;

		case glCullFace_1: gl.glCullFace((int)params[0]);break;
		case glLightf_3: gl.glLightf((int)params[0],(int)params[1],(float)params[2]);break;
		// params[0] is the light, params[1] the parameter name, params[2..5] the vector sent
		// through fb4.
		case glLightfv_6: recopierparamsfb4(2);
		gl.glLightfv((int)params[0],(int)params[1],fb4); break;
		case glMaterialf_3: gl.glMaterialf((int)params[0],(int)params[1],(float)params[2]);break;
		case glMaterialfv_6: recopierparamsfb4(2);
		gl.glMaterialfv((int)params[0],(int)params[1],fb4); break;
		case glColorMaterial_2: gl.glColorMaterial((int)params[0],(int)params[1]);break;
		case glBindTexture_2: gl.glBindTexture((int)params[0],(int)params[1]);break;
		case glTexCoord_2: gl.glTexCoord2d(params[0],params[1]);break;
		case glFogf_2 : gl.glFogf((int)params[0],(float) params[1]);break;
		// Fog has no light/face argument, so the vector starts at params[1]: params[0] is the fog
		// parameter, params[1..4] the four values.
		case glFogfv_5 : recopierparamsfb4(1);gl.glFogfv((int)params[0],fb4);break;
		case glutSolidTeapot_1 : glut.glutSolidTeapot(params[0]);break;
		case glutSolidCone_4 : glut.glutSolidCone(params[0],params[1],(int)params[2],(int)params[3]);break;
		// Cube size is narrowed to float for this GLUT call; the teapot above gets the double
		// directly.
		case glutSolidCube_1 : glut.glutSolidCube((float)params[0]);break;
		case glutSolidCylinder_4 : glut.glutSolidCylinder(params[0],params[1],(int)params[2],(int)params[3]);break;
		case glutSolidDodecahedron_0 : glut.glutSolidDodecahedron();break;
		// Drawn by Objets3D.mkSolidSphere rather than GLUT. The current colour is first set to
		// opaque white, overriding any earlier glColor. The second and third arguments are
		// truncated to int.
		case glutSolidSphere_3 : 
			gl.glColor4d(1.0, 1.0, 1.0, 1.0);
			Objets3D.mkSolidSphere(gl, params[0],(int)params[1],(int)params[2]);
			break;
		case glutSolidTetrahedron_0 : glut.glutSolidTetrahedron();break;
		case glutSolidTorus_4 : glut.glutSolidTorus(params[0],params[1],(int)params[2],(int)params[3]);break;
		case glBlendFunc_2 : gl.glBlendFunc((int)params[0],(int)params[1]);break;		
		

		// Any CodeFt with no case above ends up here as an ErreurProg.
		default: throw new ErreurProg("Fonction non implémentée : "+fonction.toString());
		}
	}

	/**
	 * Cleared first so that a blank line, or one that throws, leaves nothing for executer to
	 * replay.
	 */
	public void analyser(String str) throws ErreurProg {
		String[] parties;
		Matcher m;
		fonction = null;
		// Text from the first "//" onward is dropped. For the input "//", split returns an empty
		// array because trailing empty strings are removed, hence the length check.
		parties = str.split("//");
		if (parties.length==0) {
			return;
		}
		str=parties[0].trim();
		if (str.length()==0) {
			return;
		}
		// Patterns are tried from nine arguments down to zero. Because commas decide the shape, at
		// most one matches: "glColor3f(1,0,0)" has two commas, so only instr3 fits and the key is
		// "glColor3f/3".
		m = instr9.matcher(str);
		if (m.matches())
		{
			// A known name with the wrong argument count is also rejected, e.g. "glBegin/2".
			if (codesfts.get(m.group(1)+"/9")==null) 
			{
				throw new ErreurProg("fonction opengl inconnue : "+m.group(1)+"/9");
			}
			fonction = codesfts.get(m.group(1)+"/9").codeft;
			if ( fonction == null) 
			{
				throw new ErreurProg("fonction opengl inconnue : "+m.group(1)+"/9");
			}
			for(int i = 0; i < 9; i++) {
				// Group 1 is the function name, so argument i sits in group i+2; each text is
				// turned into a number by evaluateur, which may throw ErreurProg.
				params[i] = evaluateur.getValeur(m.group(i+2));
			}
			return;
		}


		m = instr6.matcher(str);
		if (m.matches())
		{
			if (codesfts.get(m.group(1)+"/6")==null) 
			{
				throw new ErreurProg("fonction opengl inconnue : "+m.group(1)+"/6");
			}
			fonction = codesfts.get(m.group(1)+"/6").codeft;
			if ( fonction == null) 
			{
				throw new ErreurProg("fonction opengl inconnue : "+m.group(1)+"/6");
			}
			for(int i = 0; i < 6; i++) {
				params[i] = evaluateur.getValeur(m.group(i+2));
			}
			return;
		}
		
		m = instr5.matcher(str);
		if (m.matches())
		{
			if (codesfts.get(m.group(1)+"/5")==null) 
			{
				throw new ErreurProg("fonction opengl inconnue : "+m.group(1)+"/5");
			}
			fonction = codesfts.get(m.group(1)+"/5").codeft;
			if ( fonction == null) 
			{
				throw new ErreurProg("fonction opengl inconnue : "+m.group(1)+"/5");
			}
			for(int i = 0; i < 5; i++) {
				params[i] = evaluateur.getValeur(m.group(i+2));
			}
			return;
		}


		m = instr4.matcher(str);
		if (m.matches())
		{
			if (codesfts.get(m.group(1)+"/4")==null) 
			{
				throw new ErreurProg("fonction opengl inconnue : "+m.group(1)+"/4");
			}
			fonction = codesfts.get(m.group(1)+"/4").codeft;
			if ( fonction == null) 
			{
				throw new ErreurProg("fonction opengl inconnue : "+m.group(1)+"/4");
			}
			for(int i = 0; i < 4; i++) {
				params[i] = evaluateur.getValeur(m.group(i+2));
			}
			return;
		}


		m = instr3.matcher(str);
		if (m.matches())
		{
			if (codesfts.get(m.group(1)+"/3")==null) 
			{
				throw new ErreurProg("fonction opengl inconnue : "+m.group(1)+"/3");
			}
			fonction = codesfts.get(m.group(1)+"/3").codeft;
			if ( fonction == null) 
			{
				throw new ErreurProg("fonction opengl inconnue : "+m.group(1)+"/3");
			}
			for(int i = 0; i < 3; i++) {
				params[i] = evaluateur.getValeur(m.group(i+2));
			}
			return;
		}

		m = instr2.matcher(str);
		if (m.matches())
		{
			if (codesfts.get(m.group(1)+"/2")==null) 
			{
				throw new ErreurProg("fonction opengl inconnue : "+m.group(1)+"/2");
			}
			fonction = codesfts.get(m.group(1)+"/2").codeft;
			if ( fonction == null) 
			{
				throw new ErreurProg("fonction opengl inconnue : "+m.group(1)+"/2");
			}
			// Two-argument form, written out instead of looped: group 2 goes to params[0], group 3
			// to params[1].
			params[0] = evaluateur.getValeur(m.group(2));
			params[1] = evaluateur.getValeur(m.group(3));
			return;
		}
		m = instr1.matcher(str);
		if (m.matches())
		{

			if (codesfts.get(m.group(1)+"/1")==null) 
			{
				throw new ErreurProg("fonction opengl inconnue : "+m.group(1)+"/1");
			}
			fonction = codesfts.get(m.group(1)+"/1").codeft;
			if ( fonction == null) 
			{
				throw new ErreurProg("fonction opengl inconnue : "+m.group(1)+"/1");
			}
			params[0] = evaluateur.getValeur(m.group(2));
			return;
		}

		m = instr0.matcher(str);
		if (m.matches())
		{
			// Zero-argument calls leave params untouched.
			if (codesfts.get(m.group(1)+"/0")==null) throw new ErreurProg("fonction opengl inconnue : "+m.group(1)+"/0");
			fonction = codesfts.get(m.group(1)+"/0").codeft;
			if ( fonction == null) throw new ErreurProg("fonction opengl inconnue : "+m.group(1)+"/0");
			// rien , pas de parametre
			return;
		}

		// Reached for lines with seven or eight arguments, names containing other characters such
		// as "_", or text with no closing parenthesis at the end.
		throw new ErreurProg("erreur de syntaxe : "+str);

	}

}
