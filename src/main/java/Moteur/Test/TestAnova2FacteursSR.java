package Moteur.Test;

import Moteur.CasGlobal;
import Moteur.Table.TableFisher;
import Moteur.Utils;

import java.util.ArrayList;

/**
 * Two-way ANOVA without repetition for paired samples. Each entry of getData() is a treatment
 * (factor A) and each position within it is an item (factor B). Every sample must be as long as
 * sample 0, because kB is read from sample 0 only.
 */
public class TestAnova2FacteursSR extends Test{
	//Tester l'homogeneité de N (des groupes) par rapport à une variable quantitative
	private final static String NOM1 = "test ANOVA 2 facteurs sans répétitions pour";
	private final static String NOM2 = "échantillons appariés";
	private Boolean isFacteurA;
	private Double vObsA;
	private Double vObsB;
	private Double residus[][];
	private double SCEinterTraitements;
	private double SCEinterIndividus;
	private double SCEresidu;
	private double SCEtotal;
	
	public TestAnova2FacteursSR(int nbEchantillons, CasGlobal c){
		super(nbEchantillons, c);
	}
	
	public String getICString(){
		String rep = "";
		
		// The bounds use getVCrit(), which depends on the factor currently selected by isFacteurA.
		for (int i=0; i<getData().size();i++){
			//moyenne :
			float mu = getData().get(i).getMoyenne().floatValue();
			//écart type :
			float sigma = getData().get(i).getEcartType().floatValue();
			//racine de n - 1 (pour obtenir l'écart type de la moyenne)
			float racN = Double.valueOf(Math.sqrt(getData().get(i).size() - 1)).floatValue();
			//résultats :
			rep += "Ech." + (i+1) + " : ";
			rep += "moyenne = " + mu + " ; écart-type = " + sigma
			+ " ; taille de l'échantillon = " + getData().get(i).size() + "\n";
			
			//calcul des bornes inf et sup en fonction du seuil alpha et de la table du test
			float zAlpha = getVCrit().floatValue();
			rep += "Intervalle de confiance de la moyenne de l'échantillon (seuil alpha = "+ getAlpha().floatValue()*100 + "%) : [";
			
			//borne inf
			float Binf = mu - zAlpha * sigma / racN;
			rep +=  Binf + ";";
			//borne sup
			float Bsup = mu + zAlpha * sigma / racN;
			rep +=  Bsup + "]\n";
		}
		return rep;
	}
	
	@Override
	public String getCoefCorrelInterpretation(){
		String rep = "";
		
		// These ratios read the sums of squares left by the last calculerVObs call, so call it
		// first. If all values are equal, SCEtotal is 0 and every ratio becomes NaN.
		rep += "eta²_facteur = " + Double.valueOf(SCEinterTraitements/SCEtotal).floatValue() 
		+ getEffetTailleInterpretation(SCEinterTraitements/SCEtotal) + "\n";
		rep += "eta²_p,facteur = " + Double.valueOf(SCEinterTraitements/(SCEinterTraitements+SCEresidu)).floatValue()
		+ getEffetTailleInterpretation(SCEinterTraitements/(SCEinterTraitements+SCEresidu)) + "\n";
		rep += "eta²_items = " + Double.valueOf(SCEinterIndividus/SCEtotal).floatValue() 
		+ getEffetTailleInterpretation(SCEinterIndividus/SCEtotal) + "\n";
		rep += "eta²_p,items = " + Double.valueOf(SCEinterIndividus/(SCEinterIndividus+SCEresidu)).floatValue() 
				+ getEffetTailleInterpretation(SCEinterIndividus/(SCEinterIndividus+SCEresidu)) + "\n";
		rep += "eta²_erreur = " + Double.valueOf(SCEresidu/SCEtotal).floatValue()
		+ getEffetTailleInterpretation(SCEresidu/SCEtotal) + "\n";
		
		return rep;
	}

	public String getEffetTailleInterpretation(double x){
		return getEtaCarreInterpretation(x);
	}
	
	/**
	 * Eta squared of factor A. The double result is boxed, so this never returns null.
	 */
	public Double getCoefCorrel(){
		return SCEinterTraitements/SCEtotal;
	}

	@Override
	public String getNomTable() {
		if(table==null) table = new TableFisher();
		return getTable().toString();
	}
	
	/**
	 * A null flag means no factor was chosen, and factor A is the default.
	 */
	public boolean isFacteurA(){
		if (isFacteurA == null) return true;
		return isFacteurA;
	}
	
	/**
	 * The table is dropped so the next lookup builds a fresh TableFisher for the newly selected
	 * factor.
	 */
	public void isFacteurA(boolean flag){
		table = null;
		isFacteurA = flag;
	}

	/**
	 * Factor B is stored as "not A", so selecting one always deselects the other.
	 */
	public void isFacteurB(boolean flag) {
		isFacteurA(!flag);// /!\ TODO : Changer le principe de façon à ce que ce ne soit plus nécessaire de calculé les 2 vObs (surtout pour les conditions)
	}
	public boolean isFacteurB() {
		return !isFacteurA();// /!\ TODO : Changer le principe de façon à ce que ce ne soit plus nécessaire de calculé les 2 vObs (surtout pour les conditions)
	}

	/**
	 * Computes the F values for both factors in one pass and keeps the per-cell residuals. Empty
	 * data fails on get(0).
	 */
	public void calculerVObs(){
		//chargement table
		if(table==null) table = new TableFisher();
		//calcul nb de traitements
		int kA = getData().size();
		//nb d'items
		int kB = (getData().get(0)).size();
		//somme de chaque ligne A (traitements) et chaque colonne B (items)
		double[] sXi = new double[kA];
		double[] sXj = new double[kB];
		//moyenne générale
		double M = 0.0;
		//nombre d'éléments
		int index = 0;
		//Moyennes, effectifs, somme ...
		for(int i=0;i<kA;i++){
			sXi[i] = 0.0;
			for(int j=0;j<kB;j++){
				sXi[i] += getData().get(i).get(j);
				M += getData().get(i).get(j);
				index++;
			}
		}
		// index counts every cell, kA*kB. For example, 3 treatments of 4 items give 12.
		M /= index;
		for(int j=0;j<kB;j++){
			sXj[j] = 0.0;
			for(int i=0;i<kA;i++){
				sXj[j] += getData().get(i).get(j);
			}
		}
		//calcul des différentes SCE
		SCEtotal = 0.0;
		double ssXiC = 0.0;
		double CsX = 0.0;
		double ssXjC = 0.0;
		for(int i=0;i<kA;i++){
			ssXiC += sXi[i]*sXi[i];
			CsX += sXi[i];
			for(int j=0;j<kB;j++){
				SCEtotal += (getData().get(i).get(j) - M)*(getData().get(i).get(j) - M);
			}
		}
		for(int j=0;j<kB;j++) ssXjC += sXj[j]*sXj[j];
		// Sum of squared row totals divided by kB, minus the squared grand total over N. For
		// example, row totals 6 and 10 with kB=2 give (36+100)/2 - 256/4 = 4.
		SCEinterTraitements = (ssXiC/kB - (CsX*CsX/(kA*kB))); //entre les conditions (facteur A)
		SCEinterIndividus = (ssXjC/kA - (CsX*CsX/(kA*kB))); //entre les sujets (facteur B)
		SCEresidu = SCEtotal - SCEinterTraitements - SCEinterIndividus; //résiduelle //TODO valeur réelle du résidut (i.e. : n?)
		
		double fA = (SCEinterTraitements)/((double)kA - 1.0);
		double fB = (SCEinterIndividus)/((double)kB - 1.0);
		// The residual degrees of freedom equal (kA-1)(kB-1); 3 by 4 gives 6. With kA or kB equal
		// to 1 this is 0 and R divides by zero.
		double R = (SCEresidu)/((double)index - (double)kA - (double)kB + 1.0);
		
		//On est obligé de calculer les 2 vObs ! Résultats stockés
		vObsA = fA/R;
		vObsB = fB/R;
		
		// Each residual is the cell value minus its row mean and column mean, plus the grand mean.
		// getConditions reads these.
		residus = new Double[kA][kB];
		for(int i=0;i<kA;i++){
			for(int j=0;j<kB;j++){
				residus[i][j] = getData().get(i).get(j) - sXi[i]/kB - sXj[j]/kA + M;
			}
		}
		
	}
	/**
	 * Computes only while vObs is null, then overwrites vObs with the F of the selected factor on
	 * every call.
	 */
	public Double getVObs(){
		if(vObs == null){
			calculerVObs();
		}
		if(isFacteurA()){
			vObs = vObsA;
		} else {
			vObs = vObsB;
		}
		return vObs;
	}
	public String getNom(){
		return NOM1 + " " + getData().size() + " " + NOM2;
	}
	/**
	 * The first value is kA-1 for factor A or kB-1 for factor B. The second is the residual
	 * degrees of freedom used in calculerVObs.
	 */
	protected Double[] getddl(){
		//ddl1 = N - 1 ; ddl2 = n*N - N - n + 1
		int index = getData().size() * (getData().get(0)).size();
		Double[] ddl = new Double[2];
		if(isFacteurA()){
			ddl[0] = getData().size() - 1.0;
		} else {
			ddl[0] = (getData().get(0)).size() - 1.0;
		}
		ddl[1] = (double) (index - getData().size() - (getData().get(0)).size() + 1);
		return ddl;
	}
	public Double getVCrit(){
		if(table==null) table = new TableFisher();
		return table.getVCrit(getAlpha(), getddl(), isUnilateral());
	}
	public Double getPVal(){
		if(table==null) table = new TableFisher();
		return table.getPVal(getVObs(), getddl(), isUnilateral());
	}
	/**
	 * An unset isUnilateral means a two-sided test.
	 */
	public Boolean isUnilateral(){
		if(isUnilateral!=null) return isUnilateral;
		return false;
	}
	/**
	 * Built once and cached. The normality test gets all residuals as one sample. Variance tests
	 * group the residuals by treatment (sA) and by item (sB). residus must come from calculerVObs
	 * before the first call, or null entries are added.
	 */
	public ArrayList<Test> getConditions(){
		if(conditions == null){
			conditions = new ArrayList<>();
			//Condition de normalité des résidus (donc tous les champs du tableau) :
			Test t = getTestNormalite();
			//charge les valeurs résidus dans l'échantillon (testNormalité = 1 seul échantillon/groupe avec tous les résidus)
			if(residus == null) residus = new Double[t.getData().size()][t.getData().get(0).size()];//On fait comme si le résidu était calculé !=(null)
			for(int i=0;i<residus.length;i++){
				for(int j=0;j<residus[i].length;j++){
					t.getData().get(0).add(residus[i][j]);
				}
			}
			conditions.add(t);
			//Condition d'homoscédasticité de l'erreur :
			//TODO /!\ Plateforme pdf n'a pas pu développer le réstidu car n'a pas les (données source !!!)
			//(car ce "résidu" est SA façon de compter, pas la mienne)
			//--> Avec les sCe et les F et R comme y'a dedans, on peut trouver l'erreur vu que posée comme ça (dans le pdf) ?????
			{//Scope pour condition "homoscédasticité"
				//TODO /!\ créer un test pour la condition global :{1 seul échantillon pour ...}
				//TODO /!\ faux faux ... Cf la liste des différentes combinaisons à laquelle la condition doit se vérifier ....
				//TODO toutes les combinaisons !!! Barff
				//TODO Donc A et B doivent changer ...
				Test sA = getTestVariances(residus.length);
				for(int i=0;i<residus.length;i++){
					for(int j=0;j<residus[i].length;j++){
						sA.getData().get(i).add(residus[i][j]);
					}
				}
				conditions.add(sA);
				// Transposed walk: group i collects column i across all treatments.
				Test sB = getTestVariances(residus[0].length);
				for(int i=0;i<residus[0].length;i++){
					for(int j=0;j<residus.length;j++){
						sB.getData().get(i).add(residus[j][i]);
					}
				}
				conditions.add(sB);
			}
		}
		return conditions;
	}
	@Override
	public boolean isProportion(){
		return false;
	}
	public String getAlternative(){
		String rep = "";
		rep += "Si la condition de normalité n'est pas vérifiée, il " +
				"faut s'orienter vers un test non paramétrique pour variables " +
				"qualitatives ordinales (Friedman)";
		return rep;
	}
	public Boolean isIndependant(){
		return false;
	}
	public CasGlobal.VarType getVarType(){
		return CasGlobal.VarType.quantitatif;
	}
	public CasGlobal.TestType getTestType(){
		return CasGlobal.TestType.homogeneite;
	}

	@Override
	protected String getStringResume(int decalage, boolean tableau) {
		String rep = "";
		String d = "";
		// The prefix is decalage-1 spaces followed by "- ". For example, 3 gives "  - ". At 0
		// there is no prefix, and the header is underlined with dashes as long as itself.
		if(decalage > 0){
			for(int i=0; i<decalage-1; i++){
				d += " ";
			}
			d += "- ";
		}
		rep += d + getNom() + " ; " + getNomTable() + "\n";
		if (decalage == 0) {
			int count = rep.length();
			for (int i=0; i<count; i++){
				rep += "-";
			}
			rep += "\n";
		}
		// Refreshes the sums of squares and the residuals before anything below reads them,
		// including the first getConditions call.
		calculerVObs();
		if (getICString() != null) {
			rep += getICString();
			rep += "\n";
		}
		if (getCoefCorrel() != null) {
			rep += getCoefCorrelInterpretation();
			rep += "\n";
		}
		
		// Reports factor A, then factor B. This leaves the test set to factor B afterwards, so
		// later getVObs and getPVal calls refer to B.
		isFacteurA(true);
		rep = getFacteurAB(rep, d);
		rep += "\n";
		isFacteurB(true);
		rep = getFacteurAB(rep, d);
		
		
		if (getConditions() != null) {
			rep += "\nConditions :\n------------\n";
			for (int i=0; i<getConditions().size(); i++) {
				rep += d + getConditions().get(i).getStringResume(decalage+1, false) + "\n";
			}
			if (isAllConditionsOk()) {
				rep += "Toutes les conditions sont validées\n";
			} else {
				rep += getAlternative() + "\n";
			}
		}
		// Any failure in outlier or post-hoc reporting is shown in a dialog, and the report built
		// so far is still returned.
		try {
			if (isDonneeAberrante()){
				rep += "\n" + donneeAberrante;
			}
			if (testPostHoc() != null) {
				rep += "\nPostHoc :\n---------\n";
				rep += d + getStringTestPostHoc() + "\n";
			}
		} catch(Exception e) {
			Utils.PopDialog(e.getMessage());
		}
		return rep;
	}
	
	/**
	 * Appends one factor block. For factor A it prints the first independent variable's references
	 * joined by " = ". For factor B it prints "items". Without references it prints "Facteur A" or
	 * "Facteur B".
	 */
	private String getFacteurAB(String rep, String d) {
		if(!getReferencesVariablesIndependantes().isEmpty()) {//test si existe
			if(isFacteurA()) {
				rep += getReferencesVariablesIndependantes().get(0).get(0);
				for (int i=1; i<getReferencesVariablesIndependantes().get(0).size(); i++) {
					rep+= " = " + getReferencesVariablesIndependantes().get(0).get(i);
				}
				rep += "\n";
			} else {
				rep += "items\n";
			}
		} else {
			if(isFacteurA()) {
				rep += "Facteur A \n";
			} else {
				rep += "Facteur B \n";
			}
			
		}
		if (getddls() != null) {
			rep += d + "ddl : " + getddls();
			if (getVCrit() != null) {
				rep += "  -  ";
			} else {
				rep += "\n";
			}
		}
		if (getVCrit() != null) {
			rep += "vCrit = " + getVCrit().floatValue();
			if (getVObs() != null) {
				rep += "  -  ";
			} else {
				rep += "\n";
			}
		}
		if (getVObs() != null) {
			rep += "vObs = " + getVObs().floatValue() + "\n";
		}
		if (getPVal() != null) {
			rep += d + "pVal = " + getStringPVal();
		}
		if (getPVal() < getAlpha()) {
			rep += "\nLa différence est significative\n";
		} else {
			rep += "\nLa différence n'est pas significative\n";
		}
		return rep;
	}
	
	
}
