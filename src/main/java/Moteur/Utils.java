package Moteur;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextArea;

/**
 * Static helpers shared by the whole program: file paths, number formatting, spreadsheet cell
 * naming and modal message dialogs. The single instance only serves the number formatter.
 */
public class Utils {

	/*
	 * * * * * * * * * * * * * * * * * * * * * * * * 
	 * * * CONSTANTES COMMUNES A TOUT LE LOGICIEL  * * * 
	 * * * * * * * * * * * * * * * * * * * * * * * * 
	 */

	// chemin menant au Bundle
	private static final String PATH_RESOURCE_BUNDLE = "data"
			+ File.separator + "Langues" + File.separator;

	// chemin menant au fichier settings de données
	public static final String PATH_SETTINGS = "data" + File.separator
			+ "Settings.xml";

	public static final String PATH_LOAD_XLS = "";

	// chemin menant au répertoire Langues
	public static final String PATH_LANGUES = "data" + File.separator
			+ "Langues" + File.separator;

	// chemin menant au fichier des langues installées sur le poste
	public static final String PATH_LANGUES_DISPONNIBLES = "data"
			+ File.separator + "Langues" + File.separator + "Langues.xml";

	// chemin menant à l'arborescence du programme
	public static final String PATH_PROGRAM = System.getProperty("user.dir");

	// chemin menant au répertoire lib
	public static final String PATH_LIBRAIRIES = "lib" + File.separator;

	// chemin menant aux images et icones
	private static final String PATH_IMAGES = "images/";

	private static final String PATH_ICONES = "icones/";

	// masque d'affichage des chiffres
	private static final String MASQUE = "#,##0.0000";

	// Format d'affichage des valeurs des indicateurs
	private static DecimalFormat format = new DecimalFormat(MASQUE, new DecimalFormatSymbols(Settings.getInstance().getLocale()));

	private static Utils myInstance;

	/**
	 * Holds the last bundle loaded by getRBundleU or getRBundleSecours; each call overwrites it.
	 */
	private static ResourceBundle path = null;

	/**
	 * Built once over data/Langues/, relative to the working directory, and reused by every later
	 * lookup.
	 */
	private static ClassLoader loader;

	/**
	 * Class path location searched for the pathSecours fallback bundle.
	 */
	private static final String PATH_RESOURCE_BUNDLE_SECOURS = "Moteur/";
	
	private Utils() {
		myInstance = null;
	}

	
	/**
	 * calcul du nombre de combinaisons possibles de k éléments parmi n
	 * 
	 * @param n nombre d'éléments
	 * @param k nombre d'éléments des sous-groupes
	 * @return renvoie le nombre de combinaisons possibles
	 */
	public static int cnk(int n, int k) {
		// Asking for more elements than exist gives no combination.
		if (n < k)
			return 0;
		if (k == 0 || k == n)
			return 1;
		// Pascal's rule. Every result is a sum of base cases returning 1, so the number of calls
		// grows with the value itself: cnk(5,2) = 10 comes from ten such leaves. Results past
		// Integer.MAX_VALUE wrap around.
		return cnk(n - 1, k - 1) + cnk(n - 1, k);

	}

	/*
	 * * * * * * * * * * * * * * * * * * * * * * * * 
	 * * * Methodes * * * 
	 * * * * * * * * * * * * * * * * * * * * * * * * 
	 */

	/***
	 * Permet de construire un ResourceBundle avec le Locale spécifié
	 * 
	 * @return le ResourceBundle présentant les adresses des dossiers à intégrer
	 *         dans une URLClassLoader
	 */
	private static ResourceBundle getRBundleU() {
		// The loader is created only once. The bundle below is still looked up on every call, so a
		// locale change in Settings takes effect.
		if (loader == null) {
			File file = new File(PATH_RESOURCE_BUNDLE);
			try {
				URL[] urls = { file.toURI().toURL() };
				loader = new URLClassLoader(urls);
			} catch (Exception e) {
				JDialog jDialogFileNotFound = new JDialog();
				jDialogFileNotFound.setModal(true);
				jDialogFileNotFound.add(new JTextArea("ResourceBundle getRBundleU() : " + e.toString()));
				jDialogFileNotFound.setBounds(80, 80, 200, 100);
				jDialogFileNotFound.setVisible(true);
			}
		}
		try {
			path = ResourceBundle.getBundle("paths", Settings.getInstance().getLocale(), loader);
		} catch (MissingResourceException e) {
			// When no "paths" bundle exists at all, addresses come from the "pathSecours" bundle.
			path = getRBundleSecours();
		} 
		return path;
	}

	public static String getServerFileSeparator() {
		return Utils.getAdresse("server.file.separator");
	}
	
	public static ResourceBundle getRBundleSecours() {
		URL[] urls = new URL[1];
		urls[0] = getRes(PATH_RESOURCE_BUNDLE_SECOURS);
		ClassLoader classLoader = new URLClassLoader(urls);
		path = ResourceBundle.getBundle("pathSecours", Settings.getInstance()
				.getLocale(), classLoader);
		return path;
	}

	public static String getAdresse(String key) {
		// Values are trimmed, so trailing spaces in the properties file are ignored. A missing key
		// throws MissingResourceException to the caller.
		return getRBundleU().getString(key).trim();
	}

	public static String getPathImages() {
		return PATH_IMAGES;
	}

	
	/**
	 * @param path
	 * @return
	 * default renvoi l'URL associée au Path
	 */
	private static URL getRes(String path) {
		if (path == null)
			return null;
		// Resolved against the system class path, not the working directory.
		return ClassLoader.getSystemResource(path);
	}

	/**
	 * The formatter is rebuilt on every call so it follows the current Settings locale. Formatting
	 * only picks up a new locale after getInstance has been called again.
	 */
	public static Utils getInstance() {
		format = new DecimalFormat(MASQUE, new DecimalFormatSymbols(Settings
				.getInstance().getLocale()));

		if (myInstance == null) {
			myInstance = new Utils();
		}
		return myInstance;
	}

	/**
	 * @param path
	 * default renvoi l'URL des icones associée au Path
	 */
	public static URL getIcon(String path) {
		return getRes(PATH_ICONES + path);
	}

	public String getMasque() {
		return MASQUE;
	}

	public DecimalFormat getFormat() {
		return format;
	}

	/**
	 * MASQUE always gives grouping and four decimals, e.g. 1234.5 gives "1,234.5000" with English
	 * symbols.
	 */
	public String getNumberFormat(double valeur) {
		return String.valueOf(getFormat().format(valeur));
	}

	public String getNumberFormat(String valeur) {
		// The text must be a plain number; grouping separators make parseDouble throw
		// NumberFormatException.
		return String.valueOf(getFormat().format(Double.parseDouble(valeur)));
	}

	public String getNumberFormat(Object valeur) {
		return String.valueOf(getFormat().format(
				Double.parseDouble(valeur.toString())));
	}

	/**
	 * Reverses getNumberFormat: "€" and "%" are dropped, the grouping mark is removed and the
	 * decimal separator becomes '.'. With ',' as decimal, "1.234,5€" gives 1234.5; otherwise
	 * "1,234.5%" gives 1234.5. With ',' as decimal, the locale's own grouping mark is removed too.
	 */
	public double StringFormatToDouble(String chaine) {
		if (getFormat().getDecimalFormatSymbols().getDecimalSeparator() == ',') {
			return Double.valueOf(chaine.replace("€", "").replace("%", "")
					.replaceAll("\\.", "").replace(String.valueOf(getFormat().getDecimalFormatSymbols().getGroupingSeparator()), "")
					.replace(',', '.')).doubleValue();
		} else {
			return Double.valueOf(chaine.replace("€", "").replace("%", "")
					.replaceAll("\\,", "")).doubleValue();
		}
	}

	
	/*
	 * * * * * * CONVERTISSEURS (colonnes|lignes / chiffres|lettres) * * * * * *
	 */

	// Permet de convertir le nom d'une colonne (ex : B) en numéro de colonne
	// (ex : 1)
	// La conversion est telle que : A = 0, B = 1, C = 2, ...
	public static Integer convertColonneCell(String coordonnees) {
		return convertCoordonneesCell(coordonnees, false)[0];
	}

	// Permet de convertir les coordonnées d'une cellule (ex : A1) en numéro de
	// colonne et de ligne (ex : {0,0})
	// La conversion est telle que : A1 = (0,0); B2 = (1,1), C3 = (2,2), ...
	public static Integer[] convertCoordonneesCell(String coordonnees) {
		return convertCoordonneesCell(coordonnees, true);
	}

	private static Integer[] convertCoordonneesCell(String coordonnees,
			boolean isAvecChiffre) {
		// Only leading A–Z letters count toward the column; the rest of the string is read as the
		// row.
		Integer col = 0, row = null;
		coordonnees = coordonnees.toUpperCase();
		String rowString = "";
		int i, k = 1, nLettres = 0, count = 0;

		// récupère les lettres
		while (nLettres < coordonnees.length()
				&& (coordonnees.charAt(nLettres) - 65) >= 0
				&& (coordonnees.charAt(nLettres) - 65) <= 25) {
			nLettres++;
		}

		// transforme les lettres en nombre décimal, analogue à la conversion de
		// base 26 en décimal
		for (i = 0; i < nLettres; i++) {
			// The rightmost letter is worth 0–25 and every higher letter one more than its offset
			// from 'A', so "AB" = 1 + 1·26 = 27.
			col += (coordonnees.charAt(nLettres - i - 1) - 65 + count) * k;
			k *= 26;
			count = 1;
		}

		// récupération du numéro de ligne (pour une conversion Cellule<->Coordonnees)
		if (isAvecChiffre) {
			while (i < coordonnees.length()) {
				rowString = rowString.concat(String.valueOf(coordonnees
						.charAt(i++)));
			}
			// Rows are 1-based in the text and 0-based in the result, so "AB12" gives {27, 11}.
			// Without digits after the letters, Integer.valueOf throws NumberFormatException.
			row = Integer.valueOf(rowString) - 1;
		}

		Integer[] xy = new Integer[2];
		xy[0] = col;
		// A column-only conversion leaves the row null.
		xy[1] = row;

		return xy;
	}

	// Permet de convertir les coordonnées d'une cellule (ex : {0,0}) en lettre
	// et chiffre (ex : A1) de cellule
	// La conversion est telle que : A1 = (0,0); B2 = (1,1), C3 = (2,2), ...
	public static String convertCoordonneesCell(Integer[] coordonnees) {
		return convertCoordonneesCell(coordonnees[0].intValue(),
				coordonnees[1].intValue(), true);
	}

	// Permet de convertir le numéro d'une colonne (ex : 1) en nom de colonne
	// (ex : B)
	// La conversion est telle que : A = 0, B = 1, C = 2, ...
	public static String convertColonneCell(int col) {
		return convertCoordonneesCell(col, 0, false);
	}

	// Permet de convertir les coordonnées d'une cellule (ex : {0,0}) en lettre
	// et chiffre (ex : A1) de cellule
	// La conversion est telle que : A1 = (0,0); B2 = (1,1), C3 = (2,2), ...
	public static String convertCoordonneesCell(int col, int row) {
		return convertCoordonneesCell(col, row, true);
	}

	private static String convertCoordonneesCell(int col, int row,
			boolean isAvecChiffre) {
		String coordonnees = "";

		// At most three letters are produced; the loop stops after three even if col is not yet 0.
		char[] cc = new char[3];
		int i = 0;
		do {
			// Every letter above the lowest is worth one more than its offset from 'A', mirroring the
			// +1 used when parsing. For 27 this gives 'B' then 'A', which is printed reversed as "AB".
			cc[i++] = (char) (col % 26 + 65);
			col = col / 26 - 1;
		} while (col >= 0 && i < 3);

		while (i > 0) {
			i--;
			coordonnees = coordonnees.concat(String.valueOf(cc[i]));
		}

		// The row goes back to 1-based.
		if (isAvecChiffre)
			coordonnees = coordonnees.concat(String.valueOf(row + 1));

		return coordonnees;
	}

	/**
	 * Raccourcis pour afficher un message grâce à une JDialog Modal.
	 * 
	 * @param text
	 *            : contenu du message affiché
	 */
	public static void PopDialog(String text) {
		// The dialog is modal, so the caller blocks until it is closed. It is centred using the
		// primary screen size.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

		JDialog jDialogMessage = new JDialog();
		jDialogMessage.setModal(true);
		JTextArea jta = new JTextArea(text);
		jta.setFont(new Font("Courier New", Font.PLAIN, 14));
		jDialogMessage.add(jta);
		jDialogMessage.setSize(200, 100);
		jDialogMessage.setLocation(
				(screenSize.width - jDialogMessage.getWidth()) / 2,
				(screenSize.height - jDialogMessage.getHeight()) / 2);
		jDialogMessage.setVisible(true);
	}

	
	/**
	 * Raccourcis pour afficher un objet JLabel grâce à une JDialog Modal.
	 * 
	 * @param label
	 *            : JLabel affiché
	 * @param titre
	 *            : titre de la fenêtre
	 */
	public static void PopDialog(JLabel label, String titre) {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

		JDialog jDialogLabel = new JDialog();
		jDialogLabel.setModal(true);
		jDialogLabel.setTitle(titre);
		jDialogLabel.add(label);
		// pack sizes the dialog to the label before it is centred.
		jDialogLabel.pack();
		jDialogLabel.setLocation(
				(screenSize.width - jDialogLabel.getWidth()) / 2,
				(screenSize.height - jDialogLabel.getHeight()) / 2);
		jDialogLabel.setVisible(true);
	}

}
