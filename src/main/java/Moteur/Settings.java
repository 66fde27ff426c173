package Moteur;

import Interface.Affichage;
import Interface.ChoixTest;

import Moteur.Langues.Langue;
import Moteur.Langues.Langues;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import javax.swing.ToolTipManager;
import javax.swing.UIManager;

/**
 * Classe utilisée pour sauvegarder les préférences
 */
public class Settings {

	/**
	 * Langue du GUI
	 */
	private Langue langueObject;

	/**
	 * pathSaveAndLoad contient le chemin de sauvegarde
	 */
    private String pathSaveAndLoad;

	/**
	 * Objet CasGlobal
	 */
	private CasGlobal cas;

	/**
	 * Permet de retenir si des informations supplémentaires sont présentées ou non dans JxTP
	 */
	private Boolean isJxtpInfoCollapsed;

	/**
	 * Indique si l'utilisateur utilise le style R
	 */
	private Boolean isRStyleUsed;

	/**
	 * Indique si l'affichage est configuré en colonnes ou en lignes
	 */
	private Boolean isRowOrColumn;

	/**
	 * Taille de la fenêtre principale
	 */
	private Dimension dimensionAffichage;

	/**
	 * Taille de la fenêtre de choix d'un test
	 */
	private Dimension dimensionChoixTest;

	/**
	 * Lookandfeel choisi par l'utilisateur
	 */
	private UIManager.LookAndFeelInfo laf;

	// Chaque valeur (en millisecondes)
	private static final int tTinitialDelayParDefaut = 500;
	/**
	 * 20000 ms keeps a tooltip visible for 20 seconds.
	 */
	private static final int tTdismissDelayParDefaut = 20000;

	/**
	 * Délai pour qu'un tooltip apparaisse (in milliseconds)
	 */
	private Integer tTinitialDelay = null;

	/**
	 * Délai pour qu'un tooltip disparaisse
	 */
    private Integer tTdismissDelay = null;

    private static Settings myInstance =null;

	/**
	 * Lorsque getInstance est appelée pour la première fois, on charge la dernière configuration de l'utilisateur.
	 * Si une erreur quelconque survient, une Settings vide est créée ;
	 * de ce fait, les paramètres par défaut seront appliqués par l'application
	 */
	public static Settings getInstance() {
		// loadSettings() fills myInstance through setInstance(), so this always returns a non-null
		// object.
		if(myInstance==null) {
			SaveAndLoad.loadSettings();
		}
		return myInstance;
	}

    public static void setInstance(Settings settings) { myInstance=settings; }

	/**
	 * @return le délai d'initialisation des tooltips
	 */
	public int getTTInitialDelay() {
		// A null field means the user never chose a value, and the default applies.
		if( tTinitialDelay == null ) return tTinitialDelayParDefaut;
		return tTinitialDelay;
	}

	/**
	 *
	 * @param milisec
	 *         : entier

	 */
	public void setTTinitialDelay( int milisec ) {
		// This changes the shared ToolTipManager for the whole process right away; this setter
		// does not write the file, so the value is saved only when another setter saves.
		ToolTipManager.sharedInstance().setInitialDelay(milisec);
		tTinitialDelay = milisec;
	}



	/**
	 * @return le délai de disparition des tooltips
	 */
	public int getTTDismissDelay() {
		if( tTdismissDelay == null ) return tTdismissDelayParDefaut;
		return tTdismissDelay;
	}

	/**
	 * @param milisec
	 */
	public void setTTdismissDelay( int milisec ) {
		ToolTipManager.sharedInstance().setDismissDelay(milisec);
		tTdismissDelay = milisec;
		SaveAndLoad.saveSettings();
	}
	

	
	/**
	 * Gère les dimensions de la fenêtre d'accueil
	 * @param a
	 *         : Affichage
	 */
	public void updateDimensionAffichage(Affichage a) {
		// The test reads the singleton, while the size applied is this object's field; they match
		// only when called on the singleton.
		if(getInstance().getDimensionAffichage() != null ) {
			a.setPreferredSize(dimensionAffichage);
		}

		/*
		 * On place la fenêtre au milieu de l'écran
		 */
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// pack() must come first, because getWidth/getHeight are final only after it; a 1920 px
		// screen and an 800 px window give x = 560.
		a.pack();
		a.setLocation((screenSize.width - a.getWidth()) / 2,
				      (screenSize.height - a.getHeight()) / 2);
	}
	
	/**
	 * 
	 * @return : les dimensions de la fenêtre d'accueil telle qu'elle a été enregistrée
	 */
	public Dimension getDimensionAffichage() {
		return dimensionAffichage;
	}
	/**
	 * Enregiste les nouvelles dimensions de la page d'accueil
	 * @param a
	 */
	public void saveDimensionAffichage(Affichage a) {
		// Other interface state is gathered here too, so one write saves all of it.
		dimensionAffichage = a.getSize();
		isJxtpInfoCollapsed = a.getChoixTest().isJxtpInfoCollapsed();
		isRStyleUsed = a.getJPTable().isRStyleUsed();
		cas=a.getCasGlobal();
		SaveAndLoad.saveSettings();
	}

	/**
	 * Gère les dimensions de la fenêtre gérant le choix du test
	 * @param ct
	 *         : ChoixTest
	 */
	public void updateDimensionChoixTest(ChoixTest ct) {
		if(getInstance().getDimensionChoixTest() != null){
			ct.setSize(dimensionChoixTest);
		} else {
			ct.setSize(ct.getPreferredSize());
		}
	}
	
	public Dimension getDimensionChoixTest() {
		return dimensionChoixTest;
	}

	/**
	 * Sauvegarde du skin de l'utilisateur
	 * @param info
	 *         : LookAndFeelInfo choisi
	 */
    public void setLookAndFeel(UIManager.LookAndFeelInfo info) {
		laf=info;
		SaveAndLoad.saveSettings();
    }
    /**
     * Retourne l'objet LookAndFeelInfo associé au LookAndFeel choisi par l'utilisateur
     * Retourne nimbus si aucun n'a été défini
     * @return LookAndFeelInfo
     */
    public UIManager.LookAndFeelInfo getLookAndFeel() {
    	if(laf != null) return laf;
    	
    	// With no stored choice, Nimbus is used if installed; this result is not stored, so laf
    	// stays null.
    	for(UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
    		if("Nimbus".equals(info.getName())) {
    			return info;
    		}
    	}
    	return new UIManager.LookAndFeelInfo(UIManager.getLookAndFeel().getName(),UIManager.getSystemLookAndFeelClassName());
    }

    /**
     *  Retourne la langue choisie par l'utilisateur
     */
    public Locale getLocale() {
		if( langueObject == null ) {
			langueObject = new Langue(Locale.getDefault().getCountry(),Locale.getDefault().getLanguage());
		}
		return langueObject.getLocale();
	}

	/**
	 * Retourne la locale de la section (si elle existe) ou la locale globale sinon
	 * @param section : la section souhaitée
	 * @return sectionLocale : la locale de la section ou si elle n'existe pas, la locale globale
	 */
	public Locale getSectionLocale(Langues.Section section){
		Locale sectionLocale;
		if(section==null){
			sectionLocale=getLocale();
		}else{
			// The section name fills the language slot and the default language fills the country
			// slot.
			sectionLocale=new Locale(section.name(), Locale.getDefault().getLanguage());
		}
		return sectionLocale;
	}


	/**
     *  Retourne l'indice de la langue choisie par l'utilisateur dans la liste des langues, 0 sinon
     */
	public int getLangueIndex() {
		ArrayList<Langue> l=Langues.getInstance().getLangues();
		for(int i=0;i<l.size();i++) {
			Langue langue=l.get(i);
			if(langue.getLocale().equals(getLocale())) {
				return i;
			}
		}
		// A missing match also returns 0, which looks the same as the first entry.
		return 0; 
	}
	
	public Langue getLangueObject() {
	    ArrayList<Langue> l=Langues.getInstance().getLangues();
		if(l!=null) {
			Iterator<Langue> i=l.iterator();
			while(i.hasNext()) {
				Langue langue=i.next();
				if(langue.getLocale().equals(getLocale())) {
					// The list's own Langue replaces the stored one, so later lookups compare
					// against that instance.
					langueObject=langue;
					return this.langueObject;
				}
			}
		}
		langueObject=new Langue (Locale.getDefault().getCountry(),Locale.getDefault().getLanguage());
		return this.langueObject;
	}

	/**
	 *  Sauvegarde la langue choisie par l'utilisateur
	 */
	public void setLangue(Locale locale) {
		ArrayList<Langue> l=Langues.getInstance().getLangues();
		Iterator<Langue> i=l.iterator();
		while(i.hasNext()) {
			Langue lg=i.next();
			
			// With no matching locale, langueObject is left as it was, but the file is still
			// written.
			if(locale.equals(lg.getLocale())) {
				langueObject=lg;
				break;
			}
		}
		SaveAndLoad.saveSettings();
	}

    /**
     * @return pathSaveAndLoad (String)
     * chemin de sauvegarde enregistré ; si aucune préférence définie => ""
     */
    public String getPathSaveAndLoad() {
		if(pathSaveAndLoad==null) return "";
		return pathSaveAndLoad;
	}

    /**
     * Sauvegarde un nouveau chemin ; le chemin donné en argument est celui d'un fichier
	 * On stocke le répertoire parent, afin de faciliter la navigation
     * @param path => String
     */
    public void setPathSaveAndLoadFromFile(String path) {
		File fichier = new File(path);
		// Only the parent directory is kept, so the path must have one; a bare file name gives a
		// null parent here.
		pathSaveAndLoad = fichier.getParentFile().getAbsolutePath();
		SaveAndLoad.saveSettings();
	}

	/**
	 * Comme setPathSaveAndLoadFromFile mais reçoit un chemin de répertoire
	 * @param path
	 */
	public void setPathSaveAndLoadFromDirectory(String path) {
		pathSaveAndLoad = path;
		SaveAndLoad.saveSettings();
	}
    
    public boolean isJxtpInfoCollapsed() {
    	// Fields missing from the saved XML stay null and read as false.
    	if(isJxtpInfoCollapsed==null) return false;
    	return isJxtpInfoCollapsed;
    }

    public boolean isRStyleUsed() {
		if(isRStyleUsed==null) return false;
		return isRStyleUsed;
	}

	public boolean isRowOrColumn() {
		if(isRowOrColumn==null) return false;
		return isRowOrColumn;
	}


	public CasGlobal getCasGlobal(){
		// This fresh CasGlobal is not kept, so changes made to it are lost on the next call.
		if(cas==null) return new CasGlobal();
		return cas;
	}

}
