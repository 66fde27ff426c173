package Moteur.Langues;

import Moteur.Settings;
import Moteur.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JTextArea;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.read.biff.BiffException;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

/**
 * Singleton that reads the installed languages from Langues.xml and serves interface texts,
 * tooltips and test descriptions from properties bundles under data/Langues/.
 */
public class Langues {

	/*
	 * * * * * * * * * * * * * * * * * * * * * * * * * *
	 * * * * * * * * * * CONSTANTES * * * * * * * * * *
	 * * * * * * * * * * * * * * * * * * * * * * * * * *
	 */

	// document xml de base permettant d'instancier la classe.
	private static Document documentLangues = null;

	// instance singleton pour la classe Langues
	private static Langues myInstance = null;

	// liste d'objet "Langue" décrivant chaque langue disponible dans le fichier
	// xml source.
	private static ArrayList<Langue> listeLangues = null;

	// message bundle langue permettant de renvoyer le texte dans la bonne langue
	private static ResourceBundle messageL = null;

	// message bundle des 'tooltip texts' permettant de renvoyer le texte dans la bonne langue
	private static ResourceBundle messageTT = null;

	// message bundle des 'descriptif de test' permettant de renvoyer le texte dans la bonne langue
	private static ResourceBundle messageDT = null;

	// URL class loader contenant les ressources disponibles
	private static ClassLoader loader;

	// vrai une fois les fichiers de descriptifs de test générés
	private static boolean isFichiersDTConstruits = false;

	/**
	 * Set whenever a bundle lookup fails; a successful tooltip bundle lookup sets it back to
	 * false, so getTTText answers with the fallback "minimal" text only while that bundle is missing.
	 */
	private static boolean isMissingFile = false;

	/*
	 * * * * * * * * * * * * * * * * * * * * * * * * * *
	 * * * * * * * * * * LISTES DE VALEURS * * * * * * *
	 * * * * * * * * * * * * * * * * * * * * * * * * * *
	 */

	private static final ArrayList<Section> SECTIONS = new ArrayList<Section>();

	/**
	 * Inner, non-static class: a Section can only be built from a Langues instance, which is why
	 * SectionValues goes through getInstance.
	 */
	public class Section {

		private String name;
		private String toString;

		public Section(String n, String t) {
			name = n;
			toString = t;
		}

		public String name() {
			return name;
		}

		@Override
		public String toString() {
			return toString;
		}

	}

	public static ArrayList<Section> SectionValues() {
		// Filled once per run. If reading the workbook fails, the list stays empty (even "autre"
		// is skipped) and the next call tries again.
		if (SECTIONS.isEmpty()) {
			Langues.getInstance().constructSections();
		}
		return SECTIONS;
	}

	private void constructSections() {

		try {

			// utilisation d'un WorkbookSettings pour encodage du fichier en ISO-8859-1
			WorkbookSettings ws = new WorkbookSettings();
			ws.setEncoding("ISO-8859-1");

			File iFile = new File(Utils.PATH_LANGUES + "testsUsuels.xls");

			Workbook w = Workbook.getWorkbook(iFile, ws);

			// remplissage de la liste SECTIONS

			for (int i = 0; i < w.getSheet(0).getColumns(); i++) {
				// Sheet 0 holds one section per column, with its name on the third row and its
				// label on the fourth.
				String cell0 = w.getSheet(0).getCell(i, 2).getContents(), cell1 = w
						.getSheet(0).getCell(i, 3).getContents();
				// The first column with an empty name ends the list.
				if (cell0.trim().isEmpty())
					break;
				SECTIONS.add(new Section(cell0, cell1));
			}

			// "autre" always comes last, after the sections read from the file.
			SECTIONS.add(new Section("autre", "Afficher tous les tests"));

		} catch (Exception e) {
			e.printStackTrace();
			Utils.PopDialog(e.getMessage());
		}

	}

	/*
	 * * * * * * * * * * * * * * * * * * * * * * * * * *
	 * * * * * * * * * * METHODES * * * * * * * * * * *
	 * * * * * * * * * * * * * * * * * * * * * * * * * *
	 */

	private Langues() {
		SAXBuilder sxb = new SAXBuilder();
		try {
			// If reading or parsing fails, listeLangues stays null and getLangues returns null.
			documentLangues = sxb.build(new File(
					Utils.PATH_LANGUES_DISPONNIBLES));
			setListeLangues(documentLangues);
		} catch (IOException e) {
			Utils.PopDialog("Erreur lors de la lecture du fichier langues.xml "
					+ e.getMessage());
		} catch (JDOMException e) {
			Utils.PopDialog("Erreur lors de la construction du fichier JDOM "
					+ e.getMessage());
		}
	}

	/**
	 * Permet de créer un objet unique de la classe Langues pouvant être appelé
	 * n'importe où dans le programme.
	 * 
	 * @return retourne l'instance unique de la classe Langues.
	 */
	public static Langues getInstance() {
		if (myInstance == null) {
			File f = new File(Utils.PATH_LANGUES);
			// mkdir creates only the last directory level, so the data directory must already
			// exist.
			if (!f.exists()) {
				f.mkdir();
			}
			myInstance = new Langues();
		}
		return myInstance;
	}

	/**
	 * Permet de renvoyer l'objet de la classe ArrayList contenant des langues.
	 * 
	 * @return l'objet ArrayList contenant des objets Langue.
	 */
	public ArrayList<Langue> getLangues() {
		return listeLangues;
	}

	public ArrayList<Locale> getAvailableLocales() {
		ArrayList<Locale> l = new ArrayList<Locale>();
		for (Iterator<Langue> i = getLangues().iterator(); i.hasNext();) {
			l.add(i.next().getLocale());
		}
		return l;
	}

	public void setListeLangues() {
		setListeLangues(documentLangues);
	}

	/*
	 * Construction de la liste de Objet Langues par parcours du document XML
	 * rendu dans documentLangues. Remplissage de l'ArrayList retournée par
	 * getLangues().
	 */
	private static void setListeLangues(Document document) {

		listeLangues = new ArrayList<Langue>();

		List l = selectNodes("//Langues//item", document);

		for (Iterator i = l.iterator(); i.hasNext();) {

			Element courant = (Element) i.next();
			Langue langue;
			try {
				XPath xpa = null;

				String pays, codeLangue;

				xpa = XPath.newInstance(".//pays");
				// An empty pays or langue is replaced by placeholder text, which then becomes part
				// of the Locale.
				if (xpa.valueOf(courant).equals("")) {
					pays = "Problème de référence";
				} else {
					pays = xpa.valueOf(courant);
				}

				xpa = XPath.newInstance(".//langue");
				if (xpa.valueOf(courant).equals("")) {
					codeLangue = "Problème de référence";
				} else {
					codeLangue = xpa.valueOf(courant);
				}

				langue = new Langue(pays, codeLangue);
			} catch (JDOMException e) {
				// A failed item still adds a null entry, so the list keeps one entry per item.
				langue = null;
				System.out.println("Erreur JDOM " + e.getMessage());
				e.printStackTrace();
			}

			listeLangues.add(langue);
		}
	}

	/**
	 * Methode qui permet d'obtenir une liste de Elements remontés d'un
	 * XPath.
	 * 
	 * @param XpathExpr
	 *            : - String correspondant au chemin xpath que l'on souhaite
	 *            obtenir.
	 * @param document
	 *            : - document JDOM que l'on passe en paramètre pour parcourir
	 *            le xpath passé en premier paramètre.
	 * @return - renvoi une liste de Elements correspondant aux Xpath demandés,
	 *         ou null en cas d'erreur.
	 */
	private static List selectNodes(String XpathExpr, Document document) {
		try {
			XPath xpa = XPath.newInstance(XpathExpr);

			// The expression is evaluated from the root element.
			return xpa.selectNodes(document.getRootElement());
		} catch (JDOMException ex) {
			return null;
		}
	}

	/**
	 * Methode qui permet de renvoyer une chaine de caractère correspondante à
	 * une expression Xpath.
	 * 
	 * @param XpathExpr
	 *            : - String correspondant au chemin xpath que l'on souhaite
	 *            obtenir.
	 * @return - renvoi une chaine de caractère correspondante à une expression
	 *         Xpath.
	 */
	private static String selectValue(String XpathExpr) {
		return selectValue(XpathExpr, documentLangues);
	}

	private static String selectValue(String XpathExpr, Document document) {
		String texte = "";
		try {
			XPath xpa = XPath.newInstance(XpathExpr);

			// An empty match yields placeholder text; an XPath error yields "".
			if (xpa.valueOf(document.getRootElement()).equals("")) {
				texte = "Problème de référence";
			} else {
				texte = xpa.valueOf(document.getRootElement());
			}
		} catch (JDOMException ex) {
			ex.printStackTrace();
		}
		return texte;
	}

	/**
	 * Permet de construire un ResourceBundle avec le Locale spécifié
	 * 
	 * @return le ResourceBundle des textes de l'interface, ou null s'il est
	 *         introuvable
	 */
	private static ResourceBundle getRBundleL() {
		// The loader is shared by all three bundle lookups, and whichever runs first creates it.
		if (loader == null) {
			File file = new File(Utils.PATH_LANGUES);
			try {
				URL[] urls = { file.toURI().toURL() };
				loader = new URLClassLoader(urls);
			} catch (Exception e) {
				JDialog jDialogFileNotFound = new JDialog();
				jDialogFileNotFound.setModal(true);
				jDialogFileNotFound
						.add(new JTextArea("ResourceBundle getRBundleL() : "
								+ e.toString()));
				jDialogFileNotFound.setBounds(80, 80, 200, 100);
				jDialogFileNotFound.setVisible(true);
			}
		}
		try {
			// Looked up on every call so a locale change applies; null when no "langues" bundle
			// matches.
			messageL = ResourceBundle.getBundle("langues", Settings
					.getInstance().getLocale(), loader);
		} catch (MissingResourceException e) {
			isMissingFile = true;
			messageL = null;
		}
		return messageL;
	}

	/**
	 * Permet de construire un ResourceBundle avec le Locale spécifié
	 * 
	 * @return le ResourceBundle des 'tooltip texts', ou null s'il est
	 *         introuvable
	 */
	private static ResourceBundle getRBundleTT() {
		if (loader == null) {
			File file = new File(Utils.PATH_LANGUES);
			try {
				URL[] urls = { file.toURI().toURL() };
				loader = new URLClassLoader(urls);
			} catch (Exception e) {
				JDialog jDialogFileNotFound = new JDialog();
				jDialogFileNotFound.setModal(true);
				jDialogFileNotFound.add(new JTextArea(
						"ResourceBundle getRBundleTT() : " + e.toString()));
				jDialogFileNotFound.setBounds(80, 80, 200, 100);
				jDialogFileNotFound.setVisible(true);
			}
		}
		try {
			messageTT = ResourceBundle.getBundle("ttText", Settings
					.getInstance().getLocale(), loader);
			isMissingFile = false;
		} catch (MissingResourceException e) {
			isMissingFile = true;
			messageTT = null;
		}
		return messageTT;
	}

	/**
	 * Converts descriptifTests.xls into properties files. Sheet 0 becomes
	 * descriptifTests.properties and sheet i+1 becomes descriptifTests_<name of section
	 * i>.properties. Sheet order must therefore match section order; sheets beyond the sections are
	 * skipped.
	 */
	private static void constructPropertiesFiles() {

		// utilisation d'un WorkbookSettings pour encodage du fichier en ISO-8859-1
		WorkbookSettings ws = new WorkbookSettings();
		ws.setEncoding("ISO-8859-1");

		File inputFile = new File(Utils.PATH_LANGUES + "descriptifTests.xls");

		Workbook w = null;
		try {
			w = Workbook.getWorkbook(inputFile, ws);

			File outputFile = new File(Utils.PATH_LANGUES
					+ "descriptifTests.properties");
			Writer fw = new OutputStreamWriter(
					new FileOutputStream(outputFile), "ISO-8859-1");

			for (int i = 0; i < w.getSheet(0).getRows(); i++) {
				// Column A is the key and column B the value, giving one key=value line per row.
				fw.write(w.getSheet(0).getCell(0, i).getContents() + "="
						+ w.getSheet(0).getCell(1, i).getContents() + "\r\n");
			}
			fw.close();

			for (int i = 0; i < w.getNumberOfSheets() - 1 && i < Langues.SectionValues().size(); i++) {
				outputFile = new File(Utils.PATH_LANGUES
						+ "descriptifTests_"
						+ Langues.SectionValues().get(i).name()
						+ ".properties");
				fw = new OutputStreamWriter(new FileOutputStream(outputFile),
						"ISO-8859-1");

				for (int j = 0; j < w.getSheet(i + 1).getRows(); j++) {
					fw.write(w.getSheet(i + 1).getCell(0, j).getContents()
							+ "="
							+ w.getSheet(i + 1).getCell(1, j).getContents()
							+ "\r\n");
				}

				fw.close();
			}

		} catch (IOException | BiffException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Permet de construire un ResourceBundle avec le Locale de la section
	 * 
	 * @return le ResourceBundle des descriptifs de test, ou null s'il est
	 *         introuvable
	 */
	private static ResourceBundle getRBundleDT(Section section) {
		if (!isFichiersDTConstruits) {
			// Files are regenerated once, on the first lookup, whichever bundle created the loader.
			isFichiersDTConstruits = true;
			constructPropertiesFiles();
		}
		if (loader == null) {
			File file = new File(Utils.PATH_LANGUES);
			try {
				URL[] urls = { file.toURI().toURL() };
				loader = new URLClassLoader(urls);
			} catch (Exception e) {
				JDialog jDialogFileNotFound = new JDialog();
				jDialogFileNotFound.setModal(true);
				jDialogFileNotFound.add(new JTextArea(
						"ResourceBundle getRBundleDT() : " + e.toString()));
				jDialogFileNotFound.setBounds(80, 80, 200, 100);
				jDialogFileNotFound.setVisible(true);
			}
		}
		try {
			messageDT = ResourceBundle.getBundle("descriptifTests", Settings
					.getInstance().getSectionLocale(section), loader);
		} catch (MissingResourceException e) {
			isMissingFile = true;
			messageDT = null;
		}
		return messageDT;
	}

	public String getDescriptifTest(Section section, String key) {
		ResourceBundle rb = getRBundleDT(section);

		try {
			return rb.getString(key);
		} catch (Exception e) {
			// Both a null bundle and a missing key end up here.
			return "non rédigé";
		}
	}

	public String getLang(String key) {
		ResourceBundle rb = getRBundleL();
		try {
			return rb.getString(key);
		} catch (Exception e) {
			// Falls back to the pathSecours bundle, then to a fixed English text.
			ResourceBundle rbs = Utils.getRBundleSecours();
			try {
				return rbs.getString(key);
			} catch (Exception ex) {
				return "Reference Problem";
			}
		}
	}

	public String getTTText(String key) {
		ResourceBundle rb = getRBundleTT();
		try {
			// Checked before the key, so a missing tooltip bundle forces the fallback text.
			if (isMissingFile) {
				return Utils.getRBundleSecours().getString("minimal");
			} else {
				// Wrapped so Swing renders the tooltip as HTML in a monospaced font.
				return getHtmlBegin() + rb.getString(key) + "</font></html>";
			}
		} catch (Exception e) {
			if (isMissingFile) {
				return Utils.getRBundleSecours().getString("minimal");
			} else {
				return "Reference Problem";
			}
		}
	}

	public String getTTTextWithoutHtml(String key) {
		ResourceBundle rb = getRBundleTT();
		try {
			return rb.getString(key);
		} catch (Exception e) {
			return "Reference Problem";
		}
	}

	public static String getHtmlBegin() {
		return "<html><font face=\"Monospaced\">";
	}

	public static String getHtmlEnd() {
		return "</html></font>";
	}

	/**
	 * Affiche sur la sortie standard chaque langue disponible (pays, langue,
	 * nom affiché) ainsi que la liste de ses boutons.
	 */
	public void afficheLangues() {
		for (Iterator<Langue> i = getLangues().iterator(); i.hasNext();) {
			Langue l = i.next();
			System.out.println("pays : " + l.getPays() + " - langue : "
					+ l.getLangue() + " ("+l.getLocale().getDisplayName()+")");
			System.out.println("boutons : ");
			for (Iterator j = l.getBoutons().iterator(); j.hasNext();) {
				Object o = j.next();
				System.out.println(o.toString());
			}
			System.out.println("");
		}
	}

}
