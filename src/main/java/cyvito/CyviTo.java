package cyvito;

import java.awt.Color;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Writer;
import java.text.NumberFormat;

import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLProfile;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Applet with an OpenGL program editor on the left and its rendering on the right. It listens to
 * the sliders as a ChangeListener and to program edits as a DocumentListener, and runs the clock
 * as a Runnable.
 */
public class CyviTo extends JApplet implements ChangeListener, DocumentListener, Runnable
{
	private static final long serialVersionUID = 1L;

	//------------------------------------------------------------------
	// variables membres
	//------------------------------------------------------------------
	
	// chronomètre
	private volatile Thread  thChronometre; 								// Le thread de contrôle
	/**
	 * Written by the toggle listener on the Swing thread, read by the clock thread.
	 */
	private volatile boolean bChronometreActif = false;					// au départ, le chronomètre ne tourne pas 
	JTextField	    tfVariableTemps;
	
	/**
	 * Sets ticks per second, the time step and the sleep length, and the renumbering period in
	 * ticks.
	 */
	int FPS = 20;		// notre applet sera réactualisée X fois par seconde
	
	
	// ensemble des réglages utilisateur
	private static final int nbVariablesValeur = 4;				// nombre de variables "valeurX"
	/**
	 * Each slider ranges over 0..100, and its value becomes the variable "valeurX" with the same
	 * index.
	 */
	JSlider[] jVariableValeur = new JSlider[nbVariablesValeur];	// les curseurs associés aux variables "valeurX"
	
	// la fenêtre de dessin
	Vue3D vue3D;									// la fenêtre OpenGL
	
	// le texte du programme
	JTextArea taNumLignes; 			// la numérotation des lignes du programme
	JTextArea taProgramme; 			// le programme entré par l'utilisateur
	JTextArea taMessageErreur;		// message d'erreur
	JScrollPane spProgramme;		// le panneau de défilement du programme 

	/**
	 * Set by the document listeners and cleared by the clock thread after renumbering.
	 */
	boolean bProgrammeModifie = false;
	
	//Le programme 
	Evaluateur evaluateur = new Evaluateur();	// le module de traduction et d'exécution du programme utilisateur

	final String sProgrammeInitial = // le programme initial, modifiable par l'utilisateur
		   "//// initialisations OpenGL\n"
		  +"// effacement écran\n"
		  +"glClearColor(0.0f, 0.0f, 0.0f, 0.0f);\n"
		  +"glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);\n"
		  +"// matrice de projection sur écran\n"
		  +"glMatrixMode(GL_PROJECTION);\n"
		  +"glLoadIdentity();\n"
		  +"gluPerspective(50.0, 1.0, 1.0, 50.0);\n"
		  +"\n"
		  +"//// tapez votre code OpenGL ici\n"
		  +"glMatrixMode(GL_MODELVIEW);\n"
		  +"glLoadIdentity();\n"
		  +"\n";
	
	static final int  NbSources = 3;		// 3 sources différentes au maxi
	/**
	 * An entry stays null until "Record" is used for the matching memory.
	 */
	private String[] Sources = new String[NbSources]; // les programmes mémorisés

	
	//------------------------------------------------------------------
	//                L'interface utilisateur de l'applet
	//------------------------------------------------------------------
		
	// ---- initialisation de l'interface de l'applet
	public void init()
	{
		// A non-numeric, zero or negative FPS parameter falls back to 20 and sets error.
		String param = getParameter("FPS");
		boolean error = false;
		if (param != null) {
			  try {
			      FPS = Integer.parseInt(param); 
			      if (FPS <= 0) throw new NumberFormatException(param);
		      }	catch (NumberFormatException e) {
		    	  FPS = 20; // Use default.
		    	  error = true;
		      }
		}
		
		// valeur en cours du temps
		evaluateur.set("temps",0.0,LigneProg.Categorie.CategVariable);
						
		// création des symboles OpenGL et GLU
		Vue3D.initSymboles(evaluateur);
		Objets3D.initSymboles(evaluateur);
		
		// l'interface utilisateur de l'applet
		Container fenetreApplet = getContentPane();
		// The layout gives two equal columns: the listing on the left and the view and controls on
		// the right.
		fenetreApplet.setLayout(new GridLayout(1, 2));
		
		// - la partie gauche de l'applet 
		JPanel gauche = new JPanel(); 						// partie gauche de l'applet
		gauche.setLayout(new GridBagLayout());				// gestionnaire de placement GridBag
		fenetreApplet.add(gauche);						
		
			// -- le panneau associé avec la partie gauche de l'applet
			JPanel listing = new JPanel(); // le panneau de la partie gauche de l'applet où placer le listing 
			listing.setLayout(new GridBagLayout());					
							
			// --- la numérotation des instructions sous la forme d'un texte sur une colonne
			taNumLignes = new JTextArea();
			taNumLignes.setEditable(false); 
			taNumLignes.setBackground(new Color(0xE0, 0xE0, 0xE0));
			// A weight of 0.05 against 1.0 gives nearly all extra width to the program column.
			listing.add(taNumLignes, en(0,0,1,1,0.05f,1.0f));
						
			// --- le programme sous la forme d'un texte sur une colonne
			taProgramme = new JTextArea(sProgrammeInitial);
			taProgramme.getDocument().addDocumentListener(this);
			listing.add(taProgramme, en(1,0,1,1,1.0f,1.0f));
			
			// Both the numbering and the program sit in one scroll pane so they scroll together.
			spProgramme = new JScrollPane(listing); 		// panneau à défilement pour l'ensemble du code
		
			gauche.add(spProgramme, en(0,0,1,1,1.0f,1.0f));	// ... à l'endroit réservé au listing du programme
		
		// - la partie droite de l'applet 
		JPanel droite = new JPanel(); 		// partie droite de l'applet où placer les composants de contrôle
		droite.setLayout(new GridBagLayout());
		fenetreApplet.add(droite);			// partie droite de l'applet
		
		// -- la zone d'affichage des messages d'erreur 
		taMessageErreur = new JTextArea();
		taMessageErreur.setEditable(false);
		taMessageErreur.setForeground(new Color(0xff, 0x00, 0x00));
		taMessageErreur.setBackground(new Color(0xf0, 0xf0, 0xf0));
		// Rows on the right are 0 view, 1 time controls, 2 errors, 3 sliders. Only row 0 has a
		// vertical weight, so it takes any extra height.
		droite.add(taMessageErreur, en(0,2,1,1,1.0f,0.0f));
        // The FPS error is shown only once the error area exists, which is why the check waits
        // until here.
        if (error)
        	taMessageErreur.setText("Erreur dans la valeur du paramètre FPS de l'applet");
		
		// -- Définition des couleurs du buffer vidéo
		GLCapabilities capabilities = new GLCapabilities(GLProfile.get(GLProfile.GL2));
		capabilities.setRedBits(8);
		capabilities.setBlueBits(8);
		capabilities.setGreenBits(8);
		capabilities.setAlphaBits(8);
		
		// -- le panneau OpenGL
		vue3D = new Vue3D(capabilities, taProgramme, evaluateur, taMessageErreur);
		droite.add(vue3D, en(0,0,1,1,1.0f,1.0f));
				
		// -- le panneau de contrôle de l'applet situé sous le panneau OpenGL
		JPanel panelChronometre = new JPanel(new GridLayout(1,3)); 	    // le panneau où placer les composants situés sous le panneau OpenGL
		droite.add(panelChronometre, en(0,1,1,1,1.0f,0.0f));		    // ... organisé en 1 ligne, 3 colonnes
		
		// --- la valeur en cours du temps
		tfVariableTemps = new JTextField("temps = 0,00s");
		tfVariableTemps.setHorizontalAlignment(JTextField.CENTER);
		tfVariableTemps.setEditable(false);
		panelChronometre.add(tfVariableTemps);
		
		// --- le bouton Start/Stop du chronomètre
		JToggleButton stop = new JToggleButton("Go/Stop");
		panelChronometre.add(stop); 
		stop.addChangeListener
		(
				new ChangeListener()
				{
					public void stateChanged(ChangeEvent e)
					{
						JToggleButton me = (JToggleButton)e.getSource();
						// A selected toggle means the clock runs. The clock thread reads this flag
						// on every tick.
						bChronometreActif = me.isSelected();
					}		
				}
		);
		
		// --- Réinitialisation du temps à 0,00s
		JButton reset = new JButton("Reset");
		panelChronometre.add(reset);
		reset.addActionListener
		(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						// remettre le temps à 0
						evaluateur.set("temps",0.0,LigneProg.Categorie.CategVariable);
						tfVariableTemps.setText("temps = 0,00s");
						vue3D.repaint();
					}
				}
		);
		
		// -- le panneau des curseurs situé sous la zone des messages d'erreur
		JPanel panelDroitBas = new JPanel(new GridBagLayout()); 	    // le panneau où placer les curseurs
		droite.add(panelDroitBas, en(0,3,1,1,1.0f,0.0f));		    // ... organisé en 2 colonnes, une ligne par variable
		
			// --- les variables "valeur0", ...  	
			for(int i = 0; i < nbVariablesValeur; i++)
			{       
				panelDroitBas.add(new JLabel("valeur" + i), en(0,i,1,1,0.0f,1.0f));
				jVariableValeur[i] = new JSlider(JSlider.HORIZONTAL, 0, 100, 0);
				jVariableValeur[i].addChangeListener(this);
				jVariableValeur[i].setMajorTickSpacing(25);
				jVariableValeur[i].setMinorTickSpacing(5);
				jVariableValeur[i].setPaintTicks(true);
				jVariableValeur[i].setPaintLabels(true);
				panelDroitBas.add(jVariableValeur[i], en(1,i,1,1,1.0f,1.0f));
				
				// la valeur en cours de la variable "valeurX"
				evaluateur.set("valeur" + i, 0.0, LigneProg.Categorie.CategVariable); 
			}
			
			// recopie initiale des curseurs dans les variables "valeurX"
			stateChanged(null);
	
		// création du thread de gestion du chronomètre 
		thChronometre = new Thread(this);
		// The clock thread starts here and runs for the life of the applet. It repaints even while
		// the timer is stopped.
		thChronometre.start();
		
		// -- la barre de menu
		creerMenus();
	}
	
	// ---- remplissage des cases
	GridBagConstraints en(int x, int y, int taillex, int tailley, float weightx, float weighty)
	{ 
		// Every cell fills its area and keeps a 1-pixel margin. Only the position, span and
		// weights vary between calls.
		GridBagConstraints placement = new GridBagConstraints();
		placement.gridx = x;  
		placement.gridy = y;
		placement.gridwidth = taillex; // # colonnes couvertes par le composant
		placement.gridheight = tailley; // # lignes couvertes par le composant 
		placement.fill = GridBagConstraints.BOTH; // le composant remplit la cellule
		placement.insets = new Insets(1,1,1,1); // 1 pixel de marge
		placement.weightx = weightx; // comportement face à l'agrandissement en x
		placement.weighty = weighty; // comportement face à l'agrandissement en y
		return placement;
	}
	
	public void creerMenus()
	{
		// créer la barre des menus
        JMenuBar mb = new JMenuBar();
        setJMenuBar(mb);
 	    
        // menu Fichier
        creerMenuFichier(mb);    
        
        // menu Source
        creerMenuSources(mb);
        
        // menu Textures
        creerMenuTextures(mb);
       
        // menu Symboles
        creerMenuSymboles(mb);
	}
	
	
//  >>> crée le menu Fichier
	private void creerMenuFichier(JMenuBar mb) 
	{
		 // menu général
        JMenu menuFichier = new JMenu("Fichier");
        mb.add(menuFichier);
	    JMenuItem mi; 
        
        // Nouveau
        mi = new JMenuItem("Nouveau");
        mi.addActionListener
        (
        		new ActionListener()
        		{
        			public void actionPerformed(ActionEvent e)
        			{
        				// Replaces the current text with the initial program without saving it.
        				taProgramme.setText(sProgrammeInitial);
        			}
        		}
        );
        menuFichier.add(mi);

        // Ouvrir ...
        mi = new JMenuItem("Ouvrir ...");
        mi.addActionListener
        (
        		new ActionListener()
        		{
        			public void actionPerformed(ActionEvent ev)
        			{
        				JFileChooser dialogue = new JFileChooser();
 	        			int choix = dialogue.showOpenDialog(new Frame());
 	        			File fichier = dialogue.getSelectedFile();
 	        			// dialogue annulé
 	        			if(fichier == null || choix != JFileChooser.APPROVE_OPTION)
 	        				return;
 		
	        			// définition du programme de l'applet
	        			try(FileReader lecteur = new FileReader(fichier))
	        			{	
	        				String texte = new String();
	        				// Reads one character at a time until read() returns -1. FileReader
	        				// uses the platform default encoding.
	        				for(int c = lecteur.read(); c >= 0; c = lecteur.read())
	        					texte += (char)c;
	        				taProgramme.setText(texte);
	        			}
	        			
	        			catch(java.io.IOException e)
	        			{
	        				JOptionPane.showMessageDialog(CyviTo.this, "Lecture impossible : " + e.getLocalizedMessage());
	        			}
        			}
        		} 
        );
        menuFichier.add(mi);
        
        // Enregistrer sous ...
        mi = new JMenuItem("Enregistrer sous ...");
        mi.addActionListener
        (
        		new ActionListener()
        		{
        			public void actionPerformed(ActionEvent ev)
        			{
        				JFileChooser dialogue = new JFileChooser();
 	        			int choix = dialogue.showSaveDialog(new Frame());
 	        			File fichier = dialogue.getSelectedFile();
 	        			// dialogue annulé
 	        			if(fichier == null || choix != JFileChooser.APPROVE_OPTION)
 	        				return;
 		
	        			// enregistrement du programme de l'applet
	        			try(Writer ecrivain = new FileWriter(fichier))
	        			{	
	        				String texte = taProgramme.getText();
	        				// FileWriter writes with the platform default encoding, matching the
	        				// way "Ouvrir" reads files.
	        				for(char c: texte.toCharArray())
	        				    ecrivain.write(c);
	        			}
	        			
	        			catch(java.io.IOException e)
	        			{
	        				JOptionPane.showMessageDialog(CyviTo.this, "Enregistrement impossible : " + e.getLocalizedMessage());
	        			}
        			}
        		} 
        );
        menuFichier.add(mi);
	}

//  >>> crée le menu des sources
	private void creerMenuSources(JMenuBar mb)
	{
		// menu général
        JMenu menuSources = new JMenu("Source");
        mb.add(menuSources);
        JMenuItem mi;
        
        // Record
        JMenu menuRecord = new JMenu("Record");
        menuSources.add(menuRecord);
        for(int k =0; k < NbSources; k++)
        {
        	// Mémoire k+1
        	final int nsource = k;
        	// Menu labels count from 1, while array indices count from 0.
        	mi = new JMenuItem("Memoire " + (nsource +1));
        	mi.addActionListener
        	(
        			new ActionListener()
        			{
        				public void actionPerformed(ActionEvent ev)
        				{
        					Sources[nsource] = taProgramme.getText();
        				}
        			}
        	);
        	menuRecord.add(mi);
        }

        // Restore
        JMenu menuRestore = new JMenu("Restore");
        menuSources.add(menuRestore);
        for(int k =0; k < NbSources; k++)
        {
        	// Mémoire k+1
        	final int nsource = k;
        	mi = new JMenuItem("Memoire " + (nsource +1));
        	mi.addActionListener
        	(
        			new ActionListener()
        			{
        				public void actionPerformed(ActionEvent ev)
        				{
        					// Restoring a memory never recorded leaves the program unchanged.
        					if(Sources[nsource] != null)
        						taProgramme.setText(Sources[nsource]);
        				}
        			}
        	);
        	menuRestore.add(mi);
        }
        
	}

//  >>> crée le menu des textures
	private void creerMenuTextures(JMenuBar mb) 
	{
		// menu général
        JMenu menuTexture = new JMenu("Textures");
        mb.add(menuTexture);
        JMenuItem mi; 
        
        // Charger texture0 ...
        mi = new JMenuItem("Charger texture0...");
        mi.addActionListener
        (
        		new ActionListener()
        		{
        			public void actionPerformed(ActionEvent ev)
        			{
        				JFileChooser dialogue = new JFileChooser();
 	        			int choix = dialogue.showOpenDialog(new Frame());
 	        			File fichier = dialogue.getSelectedFile();
 	        			vue3D.loadUserTexture(choix == JFileChooser.APPROVE_OPTION ? fichier : null, 0);
        			}
        		} 
        );
        menuTexture.add(mi);
	}

//  >>> crée le menu des symboles
	private void creerMenuSymboles(JMenuBar mb) 
	{
		// les familles de symboles
		JMenu menuSymboles = new JMenu("Symboles");
        mb.add(menuSymboles);
        
        // les fonctions rangées par type
        JMenu menuFtsEtat = new JMenu("Etat");
        menuSymboles.add(menuFtsEtat);
        JMenu menuFtsDessin = new JMenu("Dessin");
        menuSymboles.add(menuFtsDessin);
        JMenu sousMenuListes = new JMenu("Liste d'affichage");
        menuSymboles.add(sousMenuListes);
        JMenu menuFtsTransform = new JMenu("Transformations");
        menuSymboles.add(menuFtsTransform);
        JMenu menuFtsEclairage = new JMenu("Eclairage");
        menuSymboles.add(menuFtsEclairage);
        JMenu sousMenuMateriaux = new JMenu("Materiaux");
        menuSymboles.add(sousMenuMateriaux);
        JMenu sousMenuTextures = new JMenu("Textures");
        menuSymboles.add(sousMenuTextures);
        JMenu sousMenuVariables = new JMenu("Variables");
        menuSymboles.add(sousMenuVariables);
        JMenu menuFtsDivers = new JMenu("Divers");
        menuSymboles.add(menuFtsDivers);
        
        // créer un menu pour chaque fonction
        LigneProg instruction = new LigneProg(evaluateur); //construction temporaire
        // This instance is built only to list the instruction names and their categories.
        for(String nomft: instruction.getSymboles())
        {
        	// créer le JMenuItem associé à la fonction et l'ajouter à son menu correspondant
        	JMenuItem mi = new JMenuItem(nomft);
        	mi.addActionListener
        	(
        			new ActionListener()
        			{
        				public void actionPerformed(ActionEvent ev)
        				{
        					// on récupère la chaîne
        					String nom = ((JMenuItem)ev.getSource()).getText();
        					// Symbol names from LigneProg end with "/" followed by the argument
        					// count. The text before the slash is inserted with placeholders, so
        					// "f/3" becomes "f(arg0, arg1, arg2);" and "f/0" becomes "f();".
        					int sl = nom.lastIndexOf("/");
        					int n = Integer.parseInt(nom.substring(sl+1));
        					String params = "(";
        					if(n > 0) params += "arg0";
        					for(int i =1; i < n; i++) params += ", arg" + i;
        					params += ");";
        					// mettre ce texte dans la zone d'édition à la position du curseur
        					taProgramme.insert(nom.substring(0,sl) + params, taProgramme.getCaretPosition());
        				}   
        			}
        	);	
        	
        	// On associe adéquatement le menu
        	try
        	{
	        	switch(instruction.getCategorie(nomft))
	        	{
	        		case CategEtat:         menuFtsEtat.add(mi); 		break;
	        		case CategDessin:       menuFtsDessin.add(mi); 		break;
	        		case CategTransformation: menuFtsTransform.add(mi); break;
	        		case CategEclairage:    menuFtsEclairage.add(mi); 	break;
	        		case CategListe:       	sousMenuListes.add(mi); 	break;
	        		case CategMateriau: 	sousMenuMateriaux.add(mi); 	break;
	        		case CategTexture: 		sousMenuTextures.add(mi); 	break;
	        		case CategVariable:     sousMenuVariables.add(mi); 	break;
	        		case CategDivers:       menuFtsDivers.add(mi); 		break;
	        		// A shader instruction gets an item with a listener, but the item is never
	        		// added to any menu.
	        		case CategShader:       break; // pas de menu pour les shaders
	        		default:				menuSymboles.add(mi);     	break;
	        	}
        	} catch(ErreurProg e){}
        }
		
        // Evaluator symbols carry no argument count and are inserted exactly as named.
        for(String nom: evaluateur.getSymboles())
        {
        	// créer le JMenuItem associé à la fonction et l'ajouter à son menu correspondant
        	JMenuItem mi = new JMenuItem(nom);
        	mi.addActionListener
        	(
        			new ActionListener()
        			{
        				public void actionPerformed(ActionEvent ev)
        				{
        					// on récupère la chaîne
        					String nom = ((JMenuItem)ev.getSource()).getText();
        					// mettre ce texte dans la zone d'édition à la position du curseur
        					taProgramme.insert(nom, taProgramme.getCaretPosition());
        				}   
        			}
        	);	
        	// On associe adéquatement le menu
        	try
        	{
	        	switch(evaluateur.getCategorie(nom))
	        	{
	        		case CategEtat:         menuFtsEtat.add(mi); 		break;
	        		case CategDessin:       menuFtsDessin.add(mi); 		break;
	        		case CategTransformation: menuFtsTransform.add(mi); break;
	        		case CategEclairage:    menuFtsEclairage.add(mi); 	break;
	        		case CategListe:       	sousMenuListes.add(mi); 	break;
	        		case CategMateriau: 	sousMenuMateriaux.add(mi); 	break;
	        		case CategTexture: 		sousMenuTextures.add(mi); 	break;
	        		case CategVariable:     sousMenuVariables.add(mi); 	break;
	        		case CategDivers:       menuFtsDivers.add(mi); 		break;
	        		case CategShader: break; // pas de menu pour les shaders
	        		default:				menuSymboles.add(mi);     	break;
	        	}
        	} catch(ErreurProg e){}
        }
		
	}

	// ---- réagit aux changements des composants de contrôle
	public void stateChanged(ChangeEvent event)
	{	
		//rafraichir l'interprèteur des commandes
		for(int i = 0; i < nbVariablesValeur; i++)
		{
			// valeur en cours de la variable "valeurX"
			evaluateur.set("valeur" + i,jVariableValeur[i].getValue(),LigneProg.Categorie.CategVariable);
		}
		
		// réactualisiser le panneau OpenGL
		vue3D.repaint();
	}
	

	// ---- chronomètre : appelle la méthode repaint() un certain nombre de fois par seconde
	public void run()
	{
		int im = 0;
		NumberFormat format = NumberFormat.getInstance();
		format.setMinimumFractionDigits(2); 
		try
		{
			// The loop ends only when the thread is interrupted or thChronometre becomes null.
			while(thChronometre != null && thChronometre.isAlive())
			{
				// While stopped, temps is frozen, but renumbering and repainting continue.
				if(bChronometreActif)
				{								
					// réactualisiser la variable "temps"
					try
					{
						// The step is truncated to whole milliseconds before converting to
						// seconds, so it always equals the sleep below. With FPS = 20, 1000/20 =
						// 50, so temps advances by 0.05 s per tick. With FPS = 30, 1000/30 = 33,
						// so temps advances by 0.033 s per tick. Above 1000, the step and the
						// sleep are both 0.
						double t = evaluateur.get("temps") + 1000/FPS/1000.0;
						evaluateur.set("temps", t, LigneProg.Categorie.CategVariable);
						
						// le temps affiché à l'utilisateur
						tfVariableTemps.setText("temps = " + format.format(t) + "s");
					} 
					catch(ErreurProg e)
					{
					}
				}
				
				// actualisation de la numérotation des lignes, une fois par seconde
				im++;
				// The counter resets every FPS ticks, so renumbering happens about once per second
				// whatever FPS is.
				if(im == FPS)
				{
					im = 0;
					if(bProgrammeModifie)
					{
						// Rewriting taNumLignes can move the scroll pane the two text areas share,
						// so the position is saved here and restored after the rewrite.
						int pos = spProgramme.getVerticalScrollBar().getValue();
						taNumLignes.setText("");
						for(int l = 1; l <= taProgramme.getLineCount(); l++)
							taNumLignes.append((l) + " \n"); // numéros de ligne
						spProgramme.getVerticalScrollBar().setValue(pos);
						bProgrammeModifie = false;
					}
				}
				
				// réactualiser le panneau OpenGL
				vue3D.repaint();
				
				// attendre 1/FPS seconde
				Thread.sleep(1000/FPS);
			}
		}
		catch(InterruptedException e)
		{	
		
		}
	}
	
	
	// ---- arrêt du chronomètre à la destruction de l'applet
	public void destroy()
	{
		thChronometre = null;
	}
	
	// ---- changement dans le texte du programme
	public void changedUpdate(DocumentEvent e)
	{
		// Only flags the change; renumbering waits for the next once-per-second check in run().
		bProgrammeModifie = true;
	}

	public void insertUpdate(DocumentEvent e)
	{
		bProgrammeModifie = true;
	}

	public void removeUpdate(DocumentEvent e)
	{
		bProgrammeModifie = true;
	}
}
