package Moteur;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.awt.Dimension;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SaveAndLoad {

	private SaveAndLoad() {
		/* Interdit de créer une instance de cette classe */
	}

	public static void saveSettings() {
		try {
			XStream xstream = new XStream(new DomDriver("UTF-8"));
			File fichier = new File(Utils.PATH_SETTINGS);
			// Each save overwrites the whole file; failures are only printed, so callers are never
			// told the write did not happen.
			try(FileOutputStream fos = new FileOutputStream(fichier)) {
				xstream.toXML(Settings.getInstance(), fos);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException ioe){
			ioe.printStackTrace();
		}
	}

	public static Settings loadSettings() {
		XStream xstream = new XStream(new DomDriver("UTF-8"));
		// XStream refuse toute classe non autorisée : celles du programme et celles qu'elles contiennent
		xstream.allowTypesByWildcard(new String[] {"Moteur.**", "org.apache.commons.math3.**"});
		xstream.allowTypes(new Class[] {Dimension.class});
		try {
			// Any failure to open, parse or cast the file falls back to a fresh Settings whose
			// null fields mean defaults.
			try(FileInputStream fis = new FileInputStream(Utils.PATH_SETTINGS)){
				/* On charge le fichier sauvegardé */
				Settings.setInstance((Settings) xstream.fromXML(fis));
			} catch (Exception e){
				// Si le fichier n'est pas encore créé, on créé une nouvelle Settings
				Settings.setInstance(new Settings());
			}
			// The instance was just set, so getInstance() returns it without calling
			// loadSettings() again.
			return Settings.getInstance();
		} catch(Exception e) {
			// Si rien ne marche on crée une nouvelle Settings (vide)
			Settings.setInstance(new Settings());
			return Settings.getInstance();
		}
	}

}
