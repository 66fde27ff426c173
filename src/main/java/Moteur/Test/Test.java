/*
 * Base class for the statistical tests: it holds the samples, the shared settings from CasGlobal
 * and the lazily computed observed value, and it builds the text and HTML shown to the user.
 * Subclasses supply the name, critical value, p-value, degrees of freedom and condition tests.
 * isRejetH0 compares either vObs with vCrit or the p-value with alpha. getStringResume joins these
 * results with the condition tests (themselves Test objects), outlier detection and post-hoc
 * comparisons into one report. Loading a sample through setEchantillon clears the cached
 * conditions, vObs and table, so they are recomputed on the next read.
 */
package Moteur.Test;

import Moteur.CasGlobal;
import Moteur.CasGlobal.RealDistrType;
import Moteur.CasGlobal.TestType;
import Moteur.CasGlobal.VarType;
import Moteur.Echantillon;
import Moteur.Langues.Langues;
import Moteur.Table.Table;
import Moteur.Utils;

import java.io.File;
import java.util.ArrayList;

import jxl.Workbook;

public abstract class Test {
	
	/**
     * references des variables independantes selectionnees
     */ 
    public ArrayList<ArrayList<String>> referencesVariablesIndependantes;
    /**
     * Creates an empty list on first call, so callers never receive null even when no setter has
     * run.
     */
    public ArrayList<ArrayList<String>> getReferencesVariablesIndependantes(){
    	if (referencesVariablesIndependantes==null)
    		referencesVariablesIndependantes=new ArrayList<ArrayList<String>>(); 
    	return referencesVariablesIndependantes;
    }
    public void setReferencesVariablesIndependantes(ArrayList<ArrayList<String>> references){
        referencesVariablesIndependantes = references;
    }
	
	/**
	 * Each toString builds a throwaway test with a null CasGlobal only to read its display name,
	 * which is then shown in place of the enum constant name.
	 */
	public enum CondNorm {kolmogorov, shapiro;
		public String toString(){switch (this){
			case kolmogorov:	return new TestKolmogorovSmirnovConf(RealDistrType.normal,null).getNom();
			case shapiro:	return new TestShapiro(null).getNom();
			}
			return null;
	}};
	/**
	 * Choices for the variance-equality condition. toString gives the display name, and getTest
	 * builds a two-sample instance with no CasGlobal attached.
	 */
	public enum CondVar {fisher, bartlett, leveneMediane, leveneMoyenne;
		public String toString(){switch (this){
			case fisher:	return new TestFisher(2,null).getNom();
			case bartlett:	return new TestBartlett(2,null,true).getNom();
			case leveneMediane:	return new TestLevene(2,true,null).getNom();
			case leveneMoyenne:	return new TestLevene(2,false,null).getNom();
			}
			return null;
	}
		public Test getTest(){switch (this){
		case fisher:	return new TestFisher(2,null);
		case bartlett:	return new TestBartlett(2,null);
		case leveneMediane:	return new TestLevene(2,true,null);
		case leveneMoyenne:	return new TestLevene(2,false,null);
		}
	return null;
	}};

	/**
	 * Reports whether any condition returned by getConditions() is a normality test
	 * (Kolmogorov-Smirnov conformity or Shapiro); getConditions() runs first so that conditions is
	 * filled before it is read.
	 */
	public boolean isConditionNormalite(){
		if (getConditions() != null)
			for (int i=0;i<conditions.size();i++)
				if (conditions.get(i)instanceof TestKolmogorovSmirnovConf
					||conditions.get(i)instanceof TestShapiro )
						return true;
		return false;
	}
	/**
	 * Same scan as isConditionNormalite, but for the variance tests (Fisher, Bartlett or Levene).
	 */
	public boolean isConditionVariance(){
		if (getConditions() != null)
			for (int i=0;i<conditions.size();i++)
				if (conditions.get(i)instanceof TestFisher
						||conditions.get(i)instanceof TestBartlett
						||conditions.get(i)instanceof TestLevene)
							return true;
		return false;
	}
	
	// initialisations + calculs
	public abstract boolean isProportion();
	
	public abstract void calculerVObs();
	/**
	 * Top-level summary: no indent, with the underline frame and all detailed sections.
	 */
	public String getStringResume(){
		return getStringResume(0,true);}
	
	/**
	 * Builds the report text; decalage sets the indent of nested conditions and isDetaille adds
	 * ddl, vCrit, vObs and the conditions, outlier and post-hoc sections.
	 */
	protected String getStringResume(int decalage, boolean isDetaille){
		String rep="";
		String d= "";
		// Indent prefix: decalage 1 gives "- ", decalage 3 gives two spaces then "- "; decalage 0
		// gives no prefix and turns on the underline below.
		if (decalage>0)
		{
			for(int i=0;i<decalage-1;i++)
				d+=" ";
			d+="- ";
		}
		rep+= d + getNom();
		if (getNomTable()!=null)
			rep+= " ; " + getNomTable();
		rep+= "\n";
		// ******* petit cadre ********
		if (decalage==0){
			// The underline is as long as the header including its newline, e.g. "T ; tab\n" (8
			// characters) gets 8 dashes.
			int count = rep.length();
			for(int i=0;i<count;i++)
				rep+="-";
			rep+="\n";
		}
		// ****************************
		if (isDetaille)
		{
			// ddl, vCrit and vObs share one line separated by "  -  ", and a newline ends it after
			// whichever of them is printed last.
			if(getddls()!=null)
			{rep+= d + "ddl : " + getddls();
			if (getVCrit()!=null)
				rep+="  -  ";
			else
				rep+="\n";}
		
			if(getVCrit()!=null)
			{rep+= "vCrit = " + getVCrit().floatValue();
			if (getVObs()!=null)
				rep+="  -  ";
			else
				rep+="\n";}
		
		
			if(getVObs()!=null)
				rep+="vObs = " + getVObs().floatValue() + "\n";}
		if(getICString()!=null)
			rep+=getICString();
		// The effect-size line is added only for tests that are not correlations and that return a
		// coefficient.
		if(!isCorrelation())
			if(getCoefCorrel()!=null)
				rep+=getCoefCorrelInterpretation();
		if (getPVal()!=null)
			rep+= d + "pVal = " + getStringPVal() + "\n";
		// Conditions are printed one level deeper with isDetaille false, so they show only name,
		// table, interval, coefficient and p-value. Exceptions from outlier detection or post-hoc
		// output are shown in a dialog and do not stop the report.
		if (isDetaille)
		{
			isDetaille= false; // afficher que le niveau 1 sinon, c'est le bazar complet ==> les conditions des conditions ne sont pas affichees
			if (getConditions()!=null)
			{
				rep+= "\nConditions :\n------------\n";
				for (int i=0;i<getConditions().size();i++)
				{
					rep+=d+getConditions().get(i).getStringResume(decalage+1,isDetaille)+"\n";
				}
				// With no conditions, isAllConditionsOk is true, but this block is reached only
				// when getConditions() is non-null.
				if(isAllConditionsOk())
					rep+= "Toutes les conditions sont validées\n";
				else
					rep+= getAlternative()+"\n";
			}
			//***** donnee aberrante ****
			try
			{if(isDonneeAberrante())
				rep+="\n"+donneeAberrante;	
			}
			catch (Exception e)
				{	Utils.PopDialog(e.getMessage()+"\npas assez d'éléments pour "+"\ndéterminer donnée aberrante");}	
				
			//***** posthoc ****
			try
			{if(testPostHoc()!=null)
				{rep+= "\nPostHoc :\n---------\n";
				// Post-hoc results are appended only when testPostHoc() returns a matrix; the base
				// class returns null.
				rep+=d+getStringTestPostHoc()+"\n";
				}
			}
			catch (Exception e)
				{e.printStackTrace();Utils.PopDialog(e.getMessage());}
			}
		return rep;
		}
	
	// variables locales	
	protected CondNorm condNorm;
	/**
	 * Defaults to fisher in init; getTestVariances(int) may switch it to bartlett.
	 */
	protected CondVar condVar;
	/**
	 * Shared settings (alpha, section, variable type, repetitions, independence) read by most
	 * methods here.
	 */
	protected CasGlobal cas;
	/**
	 * Condition tests built by subclasses through getConditions(); resetConditions sets it back to
	 * null.
	 */
	protected ArrayList<Test> conditions;
	/**
	 * Rebuilt by every isConditions() call: one entry per condition, true when that condition does
	 * not reject H0.
	 */
	private ArrayList<Boolean> isConditionsOk;
	protected Table table;
	/**
	 * One Echantillon per sample, or per sample and repetition when the repetition constructor is
	 * used.
	 */
	protected ArrayList<Echantillon> data	;	
	/**
	 * null until isUnilateral(boolean) sets it; how null is read is left to each subclass's
	 * isUnilateral().
	 */
	protected Boolean isUnilateral;
	/**
	 * Cache of the observed statistic, filled by calculerVObs through getVObs and cleared whenever
	 * a sample changes.
	 */
	protected Double vObs;
	/**
	 * Sample count given at construction; the example tables in getCommentStructurerLesDonnees
	 * size themselves on it.
	 */
	private int nbEch;
	/**
	 * Reference correlation; getR0 returns 0 while it is unset.
	 */
	protected Double r0;
	/**
	 * Outlier message written by isDonneeAberrante and printed by getStringResume.
	 */
	protected String donneeAberrante;
	
	/**
	 * Allocates one empty sample per requested sample, so later setEchantillon calls can replace
	 * or fill them by index.
	 */
	public Test (int nbEchantillons,CasGlobal c){
		init(nbEchantillons,c);
		for (int i=0;i<nbEchantillons;i++)
			data.add(new Echantillon());
	}
	/**
	 * Allocates nbEchantillons times the repetition count of c, e.g. 3 samples and 2 repetitions
	 * give 6 empty samples.
	 */
	public Test (int nbEchantillons,CasGlobal c,boolean isRepetition){
		init(nbEchantillons,c);
			for (int i=0;i<nbEchantillons*c.getRepetitions();i++)
				data.add(new Echantillon());
	}
 	/**
 	 * Shared setup for both constructors; data must exist before the constructors add samples to
 	 * it.
 	 */
 	private void init(int nbEchantillons,CasGlobal c){
 		nbEch=nbEchantillons;
		cas=c;
		condNorm=CondNorm.kolmogorov;                             // *************** valeur par défaut
		condVar=CondVar.fisher;                            // *************** valeur par défaut
		isUnilateral = null;
		data= new ArrayList <Echantillon>();
		vObs=null;
	}
	
	//abstract
	public abstract String getNom();
	public abstract Double getVCrit();
	public abstract Double getPVal();
	public abstract String getNomTable();
	public String getICString(){return null;} // intervalle de confiance
	public String generateAlert(){return null;}

	// methodes generales
	
		// Copy d'un onglet a un autre 
	public void copyData(Test test){
		// No element copy is made here: this test then holds the same list object that
		// test.getData() returned.
		data = test.getData();
	}
		// liens Test-conditions
	public CondNorm getConditionNormalite() {return condNorm ;}	
	public CondVar getConditionVariances() {return condVar ;}
	public void setConditionNormalite(CondNorm cond) {condNorm = cond ;}	
	public void setConditionVariances(CondVar cond) {condVar = cond ;}
	/**
	 * Builds a new normality test bound to this test's CasGlobal, following the current condNorm
	 * choice.
	 */
	protected Test getTestNormalite(){
		switch (getConditionNormalite()){
			case kolmogorov:	return new TestKolmogorovSmirnovConf(RealDistrType.normal, cas);
			case shapiro:		return new TestShapiro(cas);
		}
		return null;
	}
	/**
	 * Fisher compares only two samples, so for more than two it is replaced by Bartlett; the
	 * change is stored in condVar and stays for later calls.
	 */
	protected Test getTestVariances(int size){
		if (size>2)
			if (getConditionVariances().equals(CondVar.fisher))
				condVar=CondVar.bartlett;
		switch (getConditionVariances()){
			case fisher:	return new TestFisher(2,cas);
			case bartlett:	return new TestBartlett(size,cas);
			case leveneMediane:	return new TestLevene(size,true,cas);
			case leveneMoyenne:	return new TestLevene(size,false,cas);
		}
		return null;
	}
	/** Attention à bien avoir rempli les échantillons avant d'utiliser cette méthode */
	protected Test getTestVariances(){
		switch (getConditionVariances()){
			case fisher:	return new TestFisher(2,cas);
			case bartlett:	return new TestBartlett(getData().size(),cas);
			case leveneMediane:	return new TestLevene(getData().size(),true,cas);
			case leveneMoyenne:	return new TestLevene(getData().size(),false,cas);
		}
		return null;
	}
		// Cond : get/set
	private void resetConditions(){
		// Clears everything derived from the data so getVObs, getConditions and the table are
		// recomputed after the samples change.
		conditions=null;
		vObs=null;
		table=null;}
	/**
	 * Returns the previous list unchanged when getConditions() is null, which is null if it was
	 * never filled.
	 */
	public ArrayList<Boolean> isConditions(){
		if (getConditions()!=null){
			isConditionsOk = new ArrayList<Boolean>();
			for(int i=0;i<getConditions().size();i++)
				isConditionsOk.add(!getConditions().get(i).isRejetH0());}
		return isConditionsOk;
	}
	/**
	 * Returns true when there are no conditions; otherwise false as soon as one condition rejects
	 * H0.
	 */
	public Boolean isAllConditionsOk(){
		if (isConditions()!=null){
			for(int i=0;i<isConditions().size();i++)
				if(!isConditions().get(i).booleanValue())
					return false;
		}
		return true;	
	}
		// Comportement
	public abstract ArrayList<Test> getConditions();

	/**
	 * With a critical value, H0 is rejected when vObs exceeds it; otherwise when the p-value is
	 * below alpha, e.g. p = 0.03 with alpha = 0.05 rejects.
	 */
	public boolean isRejetH0()
	{
		
		if(getVCrit()!=null)
			return getVObs()>getVCrit();
		else
			return getPVal()<getAlpha();}
	/**
	 * Recomputes vObs, then passes alpha, vObs, the number of samples as a double and the
	 * sidedness to the table held by the subclass.
	 */
	public void MAJ () {
		calculerVObs();
		getTable().MAJ(getAlpha(),getVObs(),(double)getData().size(),isUnilateral());
		}
		//getters & setters
	public void isUnilateral(boolean flag){isUnilateral = flag;}
	public abstract Boolean isUnilateral ();
	public ArrayList<Echantillon> getData(){return data;}
	public Double getAlpha(){return cas.getAlpha();}
	public boolean isAlphaEditable(){return true;}
	public Table getTable(){return table;}
	/**
	 * Computes the statistic on first read only; setEchantillon and resetConditions clear vObs so
	 * the next read recomputes it.
	 */
	public Double getVObs() {if (vObs==null)
								calculerVObs();
							return vObs;}
	// Remplir : valeurs decimales ou pourcentages (0.76 ou 76%) 
	public void setEchantillon(Workbook w, int refEchant,int sheet, int row, int col,int n, boolean isDonneesEnColonnes){
		// Clears derived results, then refills the sample in place from n cells read down a column
		// or along a row starting at (col,row).
		resetConditions();
		getData().get(refEchant).clear();
		for (int i=0;i<n;i++)
		{String val;
			if(isDonneesEnColonnes)
				val=w.getSheet(sheet).getCell(col,row+i).getContents().replace(',', '.');
			else
				val=w.getSheet(sheet).getCell(col+i,row).getContents().replace(',', '.');
			// A trailing percent sign divides by 100, so "76%" and "0,76" both give 0.76; a cell
			// that Double.valueOf cannot parse throws NumberFormatException.
			if (val.endsWith("%")){
				val=val.replaceAll("%","");
				getData().get(refEchant).add(Double.valueOf(val)/100);}
			else
				getData().get(refEchant).add(Double.valueOf(val));
		}
	}
	/**
	 * Replaces the whole sample at that index; the index must already exist in data.
	 */
	public void setEchantillon(int refEchant,Echantillon e) {
		resetConditions();
		getData().set(refEchant,e);
	}
	
	// AFFICHAGE

	public static void afficheEchantillon(Echantillon e){
		for(int i=0;i<e.size();i++)System.out.println(e.get (i));
		System.out.println ("");
	}

	//// utilisé pour le combobox
		public String toString(){return getNom();}
	
	///////// sortData
		protected double[] sortData(int i){
			// Copies sample i into a new primitive array and sorts it ascending, e.g. {3, 1, 2}
			// becomes {1, 2, 3}; the sample itself is left unchanged.
			double[] values;
			values= new double[getData().get(i).size()];
			for (int j=0;j<getData().get(i).size();j++)
				values[j] = getData().get(i).get(j);
			sort(values);
			return values;
			}			
		private double[] numbers;
		private int number;
		/**
		 * Stores the array in numbers, which quicksort and exchange then sort in place; an empty
		 * or null array is returned untouched.
		 */
		private void sort(double[] values) {
		// check for empty or null array
		if (values ==null || values.length==0){
		return;}
		this.numbers = values;
		number = values.length;
		quicksort(0, number - 1);}
		/**
		 * Partition step with the middle element as pivot: i and j move inward past elements
		 * already on the correct side, and swap when both stop, so equal keys can go to either
		 * side.
		 */
		private void quicksort(int low, int high) {
		int i = low, j = high;
		// Get the pivot element from the middle of the list
		double pivot = numbers[low + (high-low)/2];
		// Divide into two lists
		while (i <= j) {
		// If the current value from the left list is smaller then the pivot
		// element then get the next element from the left list
			while (numbers[i] < pivot) {i++;}
		// If the current value from the right list is larger then the pivot
		// element then get the next element from the right list
			while (numbers[j] > pivot) {j--;}
		// If we have found a values in the left list which is larger then
		// the pivot element and if we have found a value in the right list
		// which is smaller then the pivot element then we exchange the
		// values.
		if (i <= j){exchange(i, j);i++;j--;}}
		// Recursion
		if (low < j){quicksort(low, j);}
		if (i < high){quicksort(i, high);}}
		/**
		 * Swaps two entries of the array currently being sorted.
		 */
		private void exchange(int i, int j) {
		double temp = numbers[i];
		numbers[i] = numbers[j];
		numbers[j] = temp;}

	/**
	 * HTML help text: the localized description keyed by section and class name, then the
	 * data-layout example, then the sidedness note.
	 */
	public String getInfo()
	{return "<html>"+
			Langues.getInstance().getDescriptifTest(cas.getSection(),this.getClass().getSimpleName())
			+" <br><br>"+getCommentStructurerLesDonnees(this.getClass().getSimpleName())+
			"<br><br>"+getCanBeUnilateralOrBilateral()+"</html>";}

	/**
	 * The description key adds a suffix to the class name: "Conf" when isIndep is null, "Ind" when
	 * true, "App" when false.
	 */
	protected String getInfo(Boolean isIndep)
	{if (isIndep==null)
			return "<html>"+
			Langues.getInstance().getDescriptifTest(cas.getSection(),this.getClass().getSimpleName()+"Conf")+" <br><br>"+getCommentStructurerLesDonnees(this.getClass().getSimpleName())+
			"<br><br>"+getCanBeUnilateralOrBilateral()+"</html>";
		
		if (isIndep)
			return "<html>"+
				Langues.getInstance().getDescriptifTest(cas.getSection(),this.getClass().getSimpleName()+"Ind")+" <br><br>"+getCommentStructurerLesDonnees(this.getClass().getSimpleName())+
				"<br><br>"+getCanBeUnilateralOrBilateral()+"</html>";
				
		return "<html>"+
			Langues.getInstance().getDescriptifTest(cas.getSection(),this.getClass().getSimpleName()+"App")+" <br><br>"+getCommentStructurerLesDonnees(this.getClass().getSimpleName())+
			"<br><br>"+getCanBeUnilateralOrBilateral()+"</html>";}
	

	public boolean isCorrelation(){return false;}
	public void setR0(double r){r0=r;}
	public String getR0Name(){
		return  "Coef. r0 =";
	}
	/**
	 * Returns 0 rather than null when no reference correlation was set.
	 */
	public Double getR0(){if (r0==null) return 0d; else return r0;}
	public Double getCoefCorrel(){return null;}
	public abstract VarType getVarType();
	public String getCoefCorrelName(){return "Coef.correl. =";}
	public String getAlternative(){return "";}
	
	public String getEffetTailleInterpretation(double x){return "";}
	
	/**
	 * Holm step-down on the pairwise p-values of testPostHoc: rows 0..n-1 hold the raw values and
	 * rows n..2n-1 the values already multiplied by m - rank + 1, read row by row in the order of
	 * rang. Each adjusted value is raised to the largest one of smaller rank, then capped at 1.
	 */
	protected static Double[][] ajustementHolm(Double[][] pval, double[] rang) {
		// Each cell of the second half becomes a case; its position in cases is the index used in
		// rang.
		ArrayList<int[]> cases = new ArrayList<int[]>();
		for (int i = pval.length / 2; i < pval.length; i++)
			for (int j = 0; j < pval[i].length; j++)
				if (pval[i][j] != null) cases.add(new int[] {i, j});
		// Worked case: adjusted values 0.03, 0.02 and 1.2 with ranks 1, 2 and 3 become 0.03, 0.03
		// and 1.0; processing order does not matter, since each raised value is itself a maximum
		// over lower ranks.
		for (int a = 0; a < cases.size(); a++) {
			int[] c = cases.get(a);
			for (int b = 0; b < cases.size(); b++)
				if (rang[b] < rang[a]) pval[c[0]][c[1]] = Math.max(pval[c[0]][c[1]], pval[cases.get(b)[0]][cases.get(b)[1]]);
			pval[c[0]][c[1]] = Math.min(1.0, pval[c[0]][c[1]]);
		}
		return pval;
	}
	/**
	 * Each bound belongs to the band below it, e.g. eta² = 0.1 exceeds 0.06 but not 0.14, so it
	 * reads "effet modéré".
	 */
	public static String getEtaCarreInterpretation(double e2)
		{if (e2>0.14)	// eta²=0,14 ==> effet important
			return " (effet important)";
		if (e2>0.06)	// eta²=0,06 ==> effet modéré
			return " (effet modéré)";
		if (e2>0.01)	// eta²=0,01 ==> effet faible
			return " (effet faible)";
		return  " (pas d'effet)";}
	/**
	 * Bounds fall in the lower band as well: V = 0.4 is not above 0.4, so it gives "lien modéré".
	 */
	public static String getVCramerInterpretation(double V){
		if (V>0.8){	// V=0,8 ==> effet très fort (cramer)
			return " (lien très fort)";}
		if (V>0.4)	// V=0,4 ==> effet fort (cramer)
			return " (lien fort)";
		if (V>0.2)	// V=0,2 ==> effet moderé (cramer)
			return " (lien modéré)";
		if (V>0.1)	// V=0,1 ==> effet faible (cramer)
			return " (lien faible)";
		if (V>0.05)	// V=0,05 ==> effet très faible (cramer)
			return " (lien très faible)";
		return  " (absence de liaison)";}
	
	public String getStringVObs(){return String.valueOf(getVObs().floatValue() );}
	/**
	 * With alpha = 0.05: p = 0.004 is "très significatif" (at most alpha/5 = 0.01), p = 0.03
	 * "significatif", p = 0.08 "faible présomption" and p = 0.2 "non significatif".
	 */
	public String getStringPVal(){
		String commentaire=" (non significatif : p-val > "+getAlpha().floatValue()+")";
			// The 0.1 threshold for weak presumption is fixed and does not depend on alpha.
			if (getPVal()<=getAlpha())
			{	commentaire=" (significatif : p-val < "+getAlpha().floatValue()+")";
				if (getPVal()<=getAlpha()/5d)
					commentaire=" (très significatif : p-val < "+getAlpha().floatValue()/5+")";}
			else if (getPVal()<=0.1d)
			{commentaire=" (non significatif, mais faible présomption)";}
		return String.valueOf(getPVal().floatValue() )+commentaire;}
	public String getStringVCrit(){return String.valueOf(getVCrit().floatValue() );}
	public String getStringCoefCorrel(){return String.valueOf(getCoefCorrel().floatValue() );}
	public String getCoefCorrelInterpretation(){return getCoefCorrelName() + getStringCoefCorrel() + getEffetTailleInterpretation(getCoefCorrel())+"\n";}
	
	/**
	 * Probes whether the subclass honours a change of side: it flips the flag, reads
	 * isUnilateral() back, and if the value changed the test allows both sides.
	 */
	private String getCanBeUnilateralOrBilateral(){
		Boolean bTmp =isUnilateral;
		String rep;
		boolean flag=isUnilateral();
		// Setting the opposite value is the probe; a subclass whose isUnilateral() ignores the
		// field keeps returning the same answer.
		isUnilateral(!flag);
			
		if (flag!=isUnilateral())
		{rep = "Ce test est bilatéral (par défaut) ou unilatéral";
		isUnilateral(!flag);}
		else
		{if(isUnilateral()){rep = "Ce test est unilatéral"; }
		else {rep = "Ce test est bilatéral"; }}
		// Puts back the original field value, including null, so the probe leaves no trace.
		isUnilateral=bTmp;
		return rep;}
	/**
	 * Returns HTML telling the user how to lay out the spreadsheet, with an example table of
	 * random values chosen by the simple class name; the random numbers only illustrate the shape.
	 */
	private String getCommentStructurerLesDonnees(String className, TestType ttype, VarType vtype, Boolean isIndep,int nEch){ // la méthode getCommentStructurerLesDonnees(String className) fait appel à celle-ci
		boolean isCorrelation = ttype.equals(TestType.correlation);
		boolean isAdequation = ttype.equals(TestType.adequation);
		// Binary status is read from the CasGlobal, not from the vtype argument.
		boolean isBinaire = cas.getVarType().equals(VarType.nominalBinaire);
			String ind;
			// Column headers say "Groupe" for independent data or a single sample, and "Instant"
			// for repeated measures.
			if (cas.isIndependant() || nEch==1 )
				ind = "Groupe";
			else
				ind = "Instant";
			
		 String rep = "Comment structurer les données dans le .xls ?<br><br>";
		 int i,j,val;
		 // The switch works on the simple class name, so renaming a test class sends it to the
		 // default layout.
		 switch(className){
		 	case "TestChiCarre":
		 	case "TestFisherProp": // Nominale binaire ou simple (Chi², Fisher)
			 		// Several non-binary samples get a corner label; otherwise the corner cell is
			 		// empty.
			 		if (nEch>1 && !isBinaire)
			 			rep+="<table align=\"center\"><tr><th>var dép \\ var indép</th>";
			 		else
			 			rep+="<table align=\"center\"><tr><th></th>";
					// Headers use letters from the ASCII code: i = 0 gives 'A', i = 2 gives 'C'.
					for (i=0; i < nEch ; i++)
						rep+="<th>Groupe "+(char)(i+65)+"</th>";
					if(nEch==1)
						rep+="<th>Prop. théoriques</th>";
					rep+="<tr>";
					if(isBinaire)
					{
						rep+="</tr><tr><th>Critère observé &nbsp;</th>";
						// With one sample, a random theoretical proportion and its complement are
						// shown, e.g. sTh = 37.4 gives 0.37 and rint(62.6)/100 = 0.63, which add
						// up to 1.
						double sTh = Math.random()*100;
						for (i=0; i < nEch ; i++){
							// Example counts range from 5 to 15.
							val=Math.round((float)Math.random()*10f+5f);
							rep+="<td align=\"center\">"+val+"</td>";
							if(nEch==1)
								rep+="<td align=\"center\">"+Math.rint(sTh)/100+"</td>";
						}
						rep+="</tr><tr><th>Non observé &nbsp;</th>";
						for (i=0; i < nEch ; i++){
							val=Math.round((float)Math.random()*10f+5f);
							rep+="<td align=\"center\">"+val+"</td>";
							if(nEch==1)
								rep+="<td align=\"center\">"+Math.rint(100-sTh)/100+"</td>";
						}
					}
					else
						for (j=0; j < 5 ; j++){
							// Five example criteria rows for a non-binary variable.
							rep+="</tr><tr><th>Critère "+(j+1)+" observé &nbsp;</th>";
							for (i=0; i < nEch ; i++){
								val=Math.round((float)Math.random()*10f+5f);
								rep+="<td align=\"center\">"+val+"</td>";
								if(nEch==1)
									rep+="<td align=\"center\">"+Math.rint((Math.random()*200))/1000+"</td>";
							}
						}
					// The ellipsis row that hints at further criteria is added only for non-binary
					// data.
					if(!isBinaire)
						rep+="</tr><tr><th>... &nbsp;</th><tr>";
					for (i=0; i < nEch ; i++)
						rep+="<td></td>";
					rep+="</tr></table>";
		 	break;
		 	case "TestStuartMaxwell": // nominale binaire ou non binaire
				 	rep+="<b>ATTENTION :</b> Pour choisir le nombre d'instants (cas nominal binaire) ou de critères (cas non binaire) de ce test, modifiez le nombre d'échantillons<br><br>";
				 	// Binary case: a square table of instants against instants with zeros on the
				 	// diagonal; the break ends the case before the non-binary table is built.
				 	if (isBinaire){
				 		rep+="<table align=\"center\"><tr><th></th><th></th>"+
				 		"<th align=\"center\" colspan=\""+nEch+"\">REUSSITE</th></tr>"+
				 		"<tr><td></td><td></td>";
				 		for (i=0; i < nEch ; i++)
				 			rep+="<td>Instant "+(i+1)+" &nbsp;</td>";
				 			rep+="</tr><tr><td align=\"center\" rowspan=\""+nEch+"\"><b>ECHEC</b></td>";
				 			for (i=0; i < nEch ; i++){
				 				if(i>0)	rep+="<tr>";
				 				rep+="<td>Instant "+(i+1)+" &nbsp;</td>";
				 				for (j=0; j < nEch ; j++){
				 					if(i==j)
				 						rep+="<td align=\"center\">0</td>";
				 					else{
				 						val=Math.round((float)Math.random()*45f+5f);
				 						rep+="<td align=\"center\">"+val+"</td>";
				 					}
				 				}
				 				rep+="</tr>";
				 			}
				 		rep+="</table>";
				 		break;}
				 	// Non-binary case: a square before/after table over nEch criteria filled with
				 	// counts from 5 to 50.
				 	rep+="<table align=\"center\"><tr><th></th><th></th>"+
				 		"<th align=\"center\" colspan=\""+nEch+"\">AVANT</th></tr>"+
					 		"<tr><td></td><td></td>";
					 		for (i=0; i < nEch ; i++)
					 			rep+="<td>Critère "+(i+1)+" observé &nbsp;</td>";
					 		rep+="</tr><tr><td align=\"center\" rowspan=\""+nEch+"\"><b>APRES</b></td>";
							for (i=0; i < nEch ; i++){
								if(i>0)	rep+="<tr>";
								rep+="<td>Critère "+(i+1)+" observé &nbsp;</td>";
								for (j=0; j < nEch ; j++){
									val=Math.round((float)Math.random()*45f+5f);
									rep+="<td align=\"center\">"+val+"</td>";
								}
								rep+="</tr>";
							}
		 			rep+="</table>";
		 	break;
		 	// Always a 2×2 before/after table, but rowspan and colspan still take nEch.
		 	case "TestMacNemar":
		 		rep+="<table align=\"center\"><tr><th></th><th></th>"+
		 				"<th align=\"center\" colspan=\""+nEch+"\">APRES</th></tr>"+
		 					"<tr><td></td><td></td>";
		 		rep+="<td>Critère observé &nbsp;</td>";
		 		rep+="<td>Non observé &nbsp;</td>";
				rep+="</tr><tr><td align=\"center\" rowspan=\""+nEch+"\"><b>AVANT</b></td>";
		 		rep+="<td>Critère observé &nbsp;</td>";
		 		rep+="<td align=\"center\">"+Math.round((float)Math.random()*45f+5f)+"</td>";
		 		rep+="<td align=\"center\">"+Math.round((float)Math.random()*45f+5f)+"</td>";
		 		rep+="<tr><td>Non observé &nbsp;</td>";
		 		rep+="<td align=\"center\">"+Math.round((float)Math.random()*45f+5f)+"</td>";
		 		rep+="<td align=\"center\">"+Math.round((float)Math.random()*45f+5f)+"</td>";
		 		rep+="</tr>";
		 		rep+="</table>";
		 	break;

		 	// When isIndep is null there is a single column header without a letter; otherwise one
		 	// lettered header per sample.
		 	case "TestBinomialConfProp":
		 	case "TestZProp":
		 		rep+="<table align=\"center\"><tr><th></th>";
		 		if (isIndep==null)
		 			rep+="<th align=\"center\">"+ind+"</th>";
		 		else
		 			for (i=0; i < nEch ; i++)
		 				rep+="<th align=\"center\">"+ind+" "+(char)(i+65)+"</th>";
		 			rep+="</tr><tr><th>Critère observé &nbsp;</th>";
		 			for (i=0; i < nEch ; i++)
		 				rep+="<td align=\"center\">"+Math.round((float)Math.random()*49f+1f)+"</td>";
		 			rep+="</tr><tr><th>Non observé &nbsp;</th>";
		 			for (i=0; i < nEch ; i++)
		 				rep+="<td align=\"center\">"+Math.round((float)Math.random()*49f+1f)+"</td>";
		 		rep+="</tr></table>";
		 	break;
		 	// Seven participants answering nEch questions with random 0 or 1 values.
		 	case "TestCochran":
				rep+="<table align=\"center\"><tr><th>var dép \\ var indép</th>";
				for (i=0; i < nEch ; i++)
					rep+="<th>question "+(char)(i+65)+"</th>";
				for (j=0; j < 7 ; j++){
					rep+="<tr><th>participant "+(j+1)+" &nbsp;</th>";
					for (i=0; i < nEch ; i++){
						// Rounding a value in [0,1) gives 0 or 1.
						val=Math.round((float)Math.random());
						rep+="<td align=\"center\">"+val+"</td>";
					}
				}
				rep+="</tr><tr><th>... &nbsp;</th>";
				for (i=0; i < nEch ; i++)
					rep+="<td></td>";
			rep+="</tr></table>";
		 	break;
		 	// Binary data shows 0/1 answers to questions; other data shows scores from 1 to 5 for
		 	// each choice.
		 	case "TestCronbach":
				rep+="<table align=\"center\"><tr><th>var dép \\ var indép</th>";
				for (i=0; i < nEch ; i++)
					if(isBinaire)
						rep+="<th>question "+(char)(i+65)+"</th>";
					else
						rep+="<th>choix "+(char)(i+65)+"</th>";
				for (j=0; j < 7 ; j++){
					rep+="<tr><th>mesure "+(j+1)+" &nbsp;</th>";
					for (i=0; i < nEch ; i++){
						if(isBinaire)
							val=Math.round((float)Math.random());
						else
							val=Math.round((float)Math.random()*4f+1f);
						rep+="<td align=\"center\">"+val+"</td>";
					}
				}
				rep+="</tr><tr><th>... &nbsp;</th>";
				for (i=0; i < nEch ; i++)
					rep+="<td></td>";
			rep+="</tr></table>";
		 	break;
		 	// Column Y holds the outcome and X1 to X(nEch-1) the predictors, with two empty spacer
		 	// columns after Y.
		 	case "TestRegressionLogistique":
		 	case "TestRegressionLogistiqueMultinomiale":
				rep+="<table align=\"center\"><tr><th>var dép \\ var indép</th>";
				rep+="<th>Y  </th><th> </th><th> </th>";
				for (i=1; i < nEch ; i++)
						rep+="<th>X"+i+"</th>";
				for (j=0; j < 7 ; j++){
					rep+="<tr><th>mesure "+(j+1)+" &nbsp;</th>";
					if(cas.getVarType().equals(VarType.nominalBinaire))
						rep+="<td align=\"center\">"+Math.round((Math.random()))+"</td><td> </td><td> </td>";
					else
						rep+="<td align=\"center\">"+Math.round((float)Math.random()*2f+1f)+"</td><td> </td><td> </td>";
					for (i=1; i < nEch ; i++){
						// val ranges from 0 to 490 and val/10 is integer division, so e.g. 437 is
						// shown as 43.0.
						val=Math.round((float)Math.random()*490f);
						rep+="<td align=\"center\">"+(double)(val/10)+"</td>";
					}
				} 
				rep+="</tr><tr><th>... &nbsp;</th>";
				for (i=0; i < nEch ; i++)
					rep+="<td></td>";
			rep+="</tr></table>";
		 	break;
		 	// One row per correlation, showing r and the sample size n; it loops on the nbEch
		 	// field, the same value getNbEchant returns.
		 	case "TestComparaisonCorrelationsIndependantsListeDeR":
				rep+="<table align=\"center\"><tr><th> </th>";
				rep+="<th>R</th>";
				rep+="<th>taille n</th>";
			for (j=0; j < this.nbEch ; j++)
			{	rep+="<tr><th>R"+(j+1)+" &nbsp;</th>";
				// r values are drawn in [-1, 1) and sizes from 10 to 39.
				float val2 = (float)(2*(Math.random()) - 1);
				rep+="<td align=\"center\">"+val2+"</td>";
				int val3 =(int)(30*(Math.random()) + 10);
				rep+="<td align=\"center\">"+val3+"</td>";
			}
				for (i=0; i < nEch ; i++)
					rep+="<td></td>";
			rep+="</tr></table>";
			break;
		 	case "TestComparaisonCorrelationsIndependantsRangs":
		 	case "TestComparaisonCorrelationsIndependants":
				rep+="<table align=\"center\"><tr><th> </th>";
				// Samples come in X/Y pairs, e.g. nEch = 4 gives headers X1, Y1, X2, Y2.
				for (i=0; i < nEch / 2 ; i++){
					rep+="<th>X"+(i+1)+"</th>";
					rep+="<th>Y"+(i+1)+"</th>";
				}
				for (j=0; j < 7 ; j++){
					rep+="<tr><th>mesure "+(j+1)+" &nbsp;</th>";
					for (i=0; i < nEch ; i++)
					rep+="<td align=\"center\">"+Math.round( Math.random()*490)/10f+"</td>";
				}
				rep+="</tr><tr><th>... &nbsp;</th>";
				for (i=0; i < nEch ; i++)
					rep+="<td></td>";
			rep+="</tr></table>";
			break;
		 	case "TestComparaisonCorrelationsApparies":
		 	case "TestComparaisonCorrelationsAppariesRangs":
		 		// Independent data shows four variables X1 to X4, otherwise three (X1 to X3), each
		 		// with seven example rows.
		 		if(isIndependant())
		 		{rep+="<table align=\"center\"><tr><th> </th>";
					rep+="<th>X1</th>";
					rep+="<th>X2</th>";
					rep+="<th>X3</th>";
					rep+="<th>X4</th>";
				for (j=0; j < 7 ; j++){
					rep+="<tr><th>mesure "+(j+1)+" &nbsp;</th>";
					for (i=0; i < 4 ; i++)
					rep+="<td align=\"center\">"+Math.round( Math.random()*490)/10f+"</td>";
				}
					rep+="</tr><tr><th>... &nbsp;</th>";
					for (i=0; i < 4 ; i++)
						rep+="<td></td>";
				rep+="</tr></table>";
				}
			else		
				{rep+="<table align=\"center\"><tr><th> </th>";
					rep+="<th>X1</th>";
					rep+="<th>X2</th>";
					rep+="<th>X3</th>";
					
				for (j=0; j < 7 ; j++){
					rep+="<tr><th>mesure "+(j+1)+" &nbsp;</th>";
					for (i=0; i < 3; i++)
					rep+="<td align=\"center\">"+Math.round( Math.random()*490)/10f+"</td>";
				}
					rep+="</tr><tr><th>... &nbsp;</th>";
					for (i=0; i < 3 ; i++)
						rep+="<td></td>";
				rep+="</tr></table>";
				}
			break;
			// Two-factor layout: factor A modalities across the top, four factor B modalities down
			// the side.
			case "TestAnova2FacteursSR":
				rep+="<table align=\"center\"><tr><th></th><th></th>"+
				 		"<th align=\"center\" colspan=\""+nEch+"\">Facteur A</th></tr>"+
				 		"<tr><td></td><td></td>";
				 		for (i=0; i < nEch ; i++)
				 			rep+="<td>Modalité "+(i+1)+"&nbsp;</td>";
				 			rep+="</tr><tr><td align=\"center\" rowspan=\"5\"><b>Facteur B</b></td>";
				 			for (i=0; i < 4 ; i++){
				 				if(i>0)	rep+="<tr>";
				 				rep+="<td>Modalité "+(i+1)+"&nbsp;</td>";
				 				for (j=0; j < nEch ; j++){
				 					// Integer division by 10 leaves whole numbers from 0 to 49.
				 					rep+="<td align=\"center\">"+Math.round((float)Math.random()*490f)/10+"</td>";
				 					
				 				}
				 				rep+="</tr>";
				 			}
				 			rep+="<tr><td></td><td>...&nbsp;</td>";
				 				
				 				for (i=0; i < nEch ; i++)
				 				{
				 					rep+="<td></td>";
				 					
				 				}
				 				
				 		rep+="</tr></table>";
				 		break;
			
		 	// Generic layout for every other test: one table per repetition, with headers
		 	// depending on correlation, goodness-of-fit or comparison tests.
		 	default:
		 		for (int r=0; r < cas.getRepetitions() ; r++)
		 		{if(r>0)
		 			rep+="<br>";
		 		if(!isCorrelation && !isAdequation)
		 			{
		 			if(cas.getRepetitions()>1)	
		 				rep+="<table align=\"center\"><tr><th>Temps "+(r+1)+"</th>";
					else
						rep+="<table align=\"center\"><tr><th>var dép \\ var indép</th>";
		 			// A single unlettered column when isIndep is null, except for these two class
		 			// names, which always get one lettered column per sample.
		 			if(isIndep==null && !className.equals("TestAnova2FacteursAR") &&!className.equals("TestSheirerRayHare"))
	 					rep+="<th>"+ind+"</th>";
	 				else
	 					for (i=0; i < nEch ; i++)
	 						rep+="<th>"+ind+" "+(char)(i+65)+"</th>";
		 			}
		 		else
			 		{rep+="<table align=\"center\"><tr><th></th>";
		 					// Goodness of fit shows one Groupe column; multiple correlation or
		 					// regression shows Y then predictors; Kendall concordance shows
		 					// lettered judges; other correlations show X and Y.
		 					if (isAdequation)
		 							rep+="<th>Groupe</th>";
		 			else
		 				if(className.equals("TestCorrelationMultiple")||className.equals("TestRegressionMultiple"))
		 					{rep+="<th>Y</th>";
		 					for (i=1; i < nEch ; i++)
		 						rep+="<th>X"+i+"</th>";
		 					}
		 				else
		 					if(className.equals("TestKendallConcordance"))
		 						{
		 						for (i=0; i < nEch ; i++)
		 							rep+="<th>"+(char)(i+65)+"</th>";
		 						}
		 					else
			 					{rep+="<th>X</th>";
			 					rep+="<th>Y</th>";}
			 		}
		 			// Row count is 6 / repetitions + 1 with integer division: 1 repetition gives 7
		 			// rows, 2 give 4, 3 give 3.
		 			for (j=0; j < (6/cas.getRepetitions())+1 ; j++) // moins de lignes d'exemple quand il y a plusieurs répétitions
						{rep+="</tr><tr><th>mesure "+(j+1)+" &nbsp;</th>";
						// Simple correlations fill exactly two cells (X and Y); every other layout
						// fills one cell per sample.
						if(isCorrelation && !className.equals("TestCorrelationMultiple")&&!className.equals("TestRegressionMultiple") && !className.equals("TestKendallConcordance")) // correlation simple : colonnes X et Y
						{
							if(vtype.equals(VarType.quantitatif))
							{double valeur=Math.rint((Math.random()*90d))/10d;
							rep+="<td align=\"center\">&nbsp "+valeur+" &nbsp</td>";
							valeur=Math.rint((Math.random()*490d))/10d;
							rep+="<td align=\"center\">&nbsp "+valeur+" &nbsp</td>";}
							else
							{val=Math.round((float)Math.random()*9f+1f);
							rep+="<td align=\"center\">&nbsp "+val+" &nbsp</td>";
							val=Math.round((float)Math.random()*49f+21f);
							rep+="<td align=\"center\">&nbsp "+val+" &nbsp</td>";}
						}
						else
						{
						for (i=0; i < nEch ; i++){
							if(vtype.equals(VarType.quantitatif))
							{double valeur=Math.rint((Math.random()*90d))/10d;
							rep+="<td align=\"center\">"+valeur+"</td>";}
							else
							{val=Math.round((float)Math.random()*9f+1f);
							rep+="<td align=\"center\">"+val+"</td>";}
							
						}}
				}
				rep+="</tr><tr><th>... &nbsp;</th>";
				for (i=0; i < nEch ; i++)
					rep+="<td></td>";
				rep+="</tr></table>";
		 		}
		 		break;
		 }
		// The image path is resolved against the working directory; the File gives the file: URL.
		if(className.equals("TestAnova2FacteursAR")){rep+="<br>Exemple :<br><div align=\"center\"><img src=\"" + 
		new File("data"+File.separator+"images"+File.separator+"anova2fAR_00.png").toURI() + "\" /></div>"+PrecisionsRStyle();}
		// Same example-image scheme as the previous line, for the Scheirer-Ray-Hare layout.
		if(className.equals("TestSheirerRayHare")){rep+="<br>Exemple :<br><div align=\"center\"><img src=\"" + 
		new File("data"+File.separator+"images"+File.separator+"sheirerRayHare_00.png").toURI() + "\" /></div>"+PrecisionsRStyle();}
		
		return rep;
	}
	
	// images
	private String PrecisionsRStyle(){
		// Adds the alternative long ("R style") layout, one measure per row with its group and
		// instant columns, followed by an illustration image resolved from the working directory.
		String rep="";
		rep+="<p>Ou bien utiliser le style \"R\"</p>";
		rep+="<p>Le style R de structure des données nécessite de présenter les données de la manière suivante.<br>Par exemple<br>On mesure un paramètre provenant d'individus dans 3 groupes (témoin, passif et actif), ainsi qu'à 6 instants différents T0, T1, T2, ...<br>Sur le fichier Excel, structurer les données comme suit :<br>- dans la 1è colonne, indiquer les tailles<br>- dans la 2è colonne, indiquer le groupe (témoin, passif ou actif)<br>- dans la 3è colonne, indiquer l'instant (T0, T1, T2, T3, T4 ou T5)<br>"+
					"<table><tbody>"+
						"<tr><td>165</td><td>témoin</td><td>T0</td></tr>"+
					"<tr><td>166</td><td>témoin</td><td>T1</td></tr>"+
						"<tr><td>172</td><td>passif</td><td>T0</td></tr>"+
					"<tr><td>168</td><td>témoin</td><td>T2</td></tr>"+
						"<tr><td>183</td><td>passif</td><td>T1</td></tr>"+
					"<tr>...<td></td><td></td><td></td></tr>"+
			"</tbody></table>"+
				
				"</p>";
				rep+="<div align=\"center\"><img src=\"" + new File("data"+File.separator+"images"+File.separator+"RStyle.png").toURI() + "\" /></div>";
		return rep;
	}
	// StringDescriptif
	
		private String getCommentStructurerLesDonnees(String className){return getCommentStructurerLesDonnees(className,getTestType(),getVarType(),isIndependant(),getNbEchant());}
		/**
		 * Declared count from the constructor, not data.size(), which is larger when repetitions
		 * are used.
		 */
		public Integer getNbEchant(){return nbEch;}
		/**
		 * The base array holds two nulls, so getddls returns null unless a subclass overrides
		 * this.
		 */
		protected Double[] getddl(){
			Double[] ddl= new Double[2];
			return ddl;}
		/**
		 * Joins the non-null degrees of freedom with commas, e.g. {3.0, 12.0} gives "3.0, 12.0"
		 * and {3.0, null} gives "3.0"; a null first entry gives null.
		 */
		public String getddls(){
			if (getddl()[0]==null)
				return null;
			String rep = "";
			for (int i=0;i<getddl().length;i++)
				if (getddl()[i]!= null)
				{if (i!=0)
					rep+=", ";
				rep+=getddl()[i];}
			return rep;}	
		public Double[][] testPostHoc(){return null;}
		public String testPostHocNom(){return null;}
		/**
		 * Prints the post-hoc matrix row by row under the test name and a dashed underline as long
		 * as that name, then a sentence saying whether any pair is significant.
		 */
		public String getStringTestPostHoc(){
			if (testPostHoc()!=null)
			{int N= testPostHoc()[0].length;
			int M= testPostHoc().length;
				String rep=testPostHocNom()+"\n";
				for (int k=0;k<testPostHocNom().length();k++)
					rep+="-";
				rep+="\n";
				boolean isSignificatif=false;
				for (int i=0;i<M;i++)
				{for (int j=0;j<N;j++)
					if (testPostHoc()[i][j]==null)
						rep+="                    | ";
					else
					{ String p_val= (i+1)+"="+(j+1)+" ? "+testPostHoc()[i][j].floatValue()+" ";
						if (testPostHoc()[i][j]<getAlpha())
							isSignificatif=true;
						rep+=p_val;
						// Pads each cell to 20 characters so the columns line up; longer labels
						// are left as they are.
						for (int k=p_val.length();k<20;k++)
							rep+=" ";
						rep+="| ";
					}
				rep+="\n";}
				// Significance means at least one non-null p-value below alpha.
				if (isSignificatif)
					rep+="Au moins l'une des comparaisons 2 à 2 est significative";
				else
					rep+="Aucune des comparaisons 2 à 2 n'est significative";
				return rep;}
			return null;	
			}
		public abstract Boolean isIndependant();

		public abstract TestType getTestType();
		
		protected boolean isDonneeAberrante()
		{
		// Quantitative or ordinal correlation data is checked for outlying n-tuples with Cook's
		// distance over all samples at once.
		if (cas.getTestType().equals(TestType.correlation)
				&&(cas.getVarType().equals(VarType.quantitatif)||cas.getVarType().equals(VarType.ordinal)))
		{TestCookDistance t =new TestCookDistance(nbEch,cas);
		for (int i=0;i<getData().size();i++)
			t.setEchantillon(i,getData().get(i));
		// When Cook's test does not reject, the method falls through and returns false;
		// donneeAberrante is not changed in that case.
		if (t.isRejetH0())
		{donneeAberrante="n-uple aberrant détecté : "+t.getStringCoefCorrel()+" ("+t.getNom()+" - pVal = "+t.getPVal().floatValue() +" < 0.50)"+"\n";
			return true;}}
		else 
			if (cas.getVarType().equals(VarType.quantitatif)
					||cas.getVarType().equals(VarType.ordinal))
		{
			// Several samples: each one gets its own Tau Thompson test, and the result is true if
			// any of them flags an outlier.
			if(getNbEchant()>1) // plusieurs échantillons
			{TestTauThomson t;
			donneeAberrante="";
			boolean flag = false;
			for (int i=0;i<getData().size();i++)
				{t =new TestTauThomson(cas);
				t.setEchantillon(0,getData().get(i));
				// Each flagged sample adds its own line to donneeAberrante.
				if (t.isRejetH0())
					{donneeAberrante+="Echantillon "+(i+1)+", donnée "+ t.indexValeurAberrante +" aberrante détectée : "+t.getStringCoefCorrel()+" ("+t.getNom()+" - pVal = "+t.getPVal().floatValue() +")"+"\n";
					flag=true;
					}
				}
			return flag;
			}
		else // un seul échantillon
			{TestTauThomson	t =new TestTauThomson(cas);
			// Single sample: only the first element of data is tested, and donneeAberrante is
			// written only when an outlier is found.
			t.setEchantillon(0,getData().get(0));
				if (t.isRejetH0())
					{donneeAberrante="Donnée "+ t.indexValeurAberrante +" aberrante détectée : "+t.getStringCoefCorrel()+" ("+t.getNom()+" - pVal = "+t.getPVal().floatValue() +")"+"\n";
					return true;}
				
			}}
		
		// Nominal variables, and any check that finds nothing, end here.
		return false;
		}
}
