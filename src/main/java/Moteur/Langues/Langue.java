/*
 * Wraps a Locale built from a country and a language code. getBoutons matches each locale the JVM
 * offers against the languages loaded by the Langues singleton and collects their display language
 * names, while toString shows this language's own name.
 */
package Moteur.Langues;

import java.util.ArrayList;
import java.util.Locale;

public class Langue {

	private Locale locale;
	private ArrayList<String> boutons;

	public Langue(String pays, String langue) {

		// Locale expects language first, then country, so the constructor's arguments are swapped
		// here.
		locale = new Locale(langue, pays);

	}

	public Locale getLocale() {
		if (locale == null)
			locale = new Locale(java.util.Locale.getDefault().getLanguage(),
					Locale.getDefault().getCountry());
		return locale;
	}

	public String getLangue() {
		return getLocale().getLanguage();
	}

	public String getPays() {
		return getLocale().getCountry();
	}

	public ArrayList<String> getBoutons() {
		boutons = null;
		ArrayList<Langue> langues = Langues.getInstance().getLangues();
		ArrayList<String> resultat = new ArrayList<String>();
		if (langues != null) {
			// One name is added per matching pair, so a language listed twice in Langues yields
			// its name twice.
			for (int i = 0; i < java.util.Locale.getAvailableLocales().length; i++) {
				for (int j = 0; j < langues.size(); j++) {
					if (java.util.Locale.getAvailableLocales()[i]
							.equals(langues.get(j).getLocale())) {
						resultat.add(java.util.Locale.getAvailableLocales()[i]
								.getDisplayLanguage());
					}
				}
			}
		}
		return resultat;
	}

	
	@Override
	public String toString() {
		return this.getLocale().getDisplayLanguage();
	}
}
