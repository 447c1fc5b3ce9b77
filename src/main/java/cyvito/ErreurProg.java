package cyvito;

/**
 * Exception spécifique à l'interpréteur

 */
public class ErreurProg extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Constructeur simple avec plus juste un libellé
     * 
     * @param libelle le libellé de l'erreur.
     */
    public ErreurProg(String libelle) {
        // Only a message is kept; no cause or position is attached.
        super(libelle);
    }
}
