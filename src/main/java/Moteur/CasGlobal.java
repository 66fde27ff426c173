/*
 * Holds the settings of one analysis case and turns them into the list of statistical tests that
 * fit it. The settings are test type, variable type, independence, sample count, repetitions,
 * significance level and language section. setTests stores the chosen settings, then walks a
 * nested switch on test type, variable type, sample count, independence and repetitions, and
 * builds each test with a reference to this object. getTests builds a default list on first use.
 * The input spreadsheet is opened lazily by read and cached until a new input file is given. The
 * sample count is static, so it is shared by every instance and also read by the hypergeometric
 * factory.
 */
package Moteur;

import Moteur.Langues.Langues;
import Moteur.Table.TableBinomiale;
import Moteur.Test.Test;
import Moteur.Test.TestAnova1Facteur;
import Moteur.Test.TestAnova1FacteurAR;
import Moteur.Test.TestAnova2FacteursAR;
import Moteur.Test.TestAnova2FacteursSR;
import Moteur.Test.TestBartlett;
import Moteur.Test.TestBinomialConfMediane;
import Moteur.Test.TestBinomialConfProp;
import Moteur.Test.TestChiCarre;
import Moteur.Test.TestCochran;
import Moteur.Test.TestComparaisonCorrelationsApparies;
import Moteur.Test.TestComparaisonCorrelationsAppariesRangs;
import Moteur.Test.TestComparaisonCorrelationsIndependants;
import Moteur.Test.TestComparaisonCorrelationsIndependantsListeDeR;
import Moteur.Test.TestComparaisonCorrelationsIndependantsRangs;
import Moteur.Test.TestCookDistance;
import Moteur.Test.TestCorrelationMultiple;
import Moteur.Test.TestCorrelationMultipleRangs;
import Moteur.Test.TestCronbach;
import Moteur.Test.TestFisher;
import Moteur.Test.TestFisherProp;
import Moteur.Test.TestFriedman;
import Moteur.Test.TestJonckheere;
import Moteur.Test.TestKendall;
import Moteur.Test.TestKendallConcordance;
import Moteur.Test.TestKolmogorovSmirnovConf;
import Moteur.Test.TestKolmogorovSmirnovInd;
import Moteur.Test.TestKruskalWallis;
import Moteur.Test.TestLevene;
import Moteur.Test.TestMacNemar;
import Moteur.Test.TestMood;
import Moteur.Test.TestPage;
import Moteur.Test.TestPearson;
import Moteur.Test.TestPitman;
import Moteur.Test.TestRegressionLogistique;
import Moteur.Test.TestRegressionLogistiqueMultinomiale;
import Moteur.Test.TestRegressionMultiple;
import Moteur.Test.TestRegressionOrigine;
import Moteur.Test.TestRegressionPente;
import Moteur.Test.TestShapiro;
import Moteur.Test.TestSheirerRayHare;
import Moteur.Test.TestSpearman;
import Moteur.Test.TestStuartMaxwell;
import Moteur.Test.TestStudent;
import Moteur.Test.TestTauThomson;
import Moteur.Test.TestUMannWhitney;
import Moteur.Test.TestWelsh;
import Moteur.Test.TestWilcoxon;
import Moteur.Test.TestZ;
import Moteur.Test.TestZProp;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import jxl.Workbook;
import jxl.read.biff.BiffException;

import org.apache.commons.math3.distribution.BinomialDistribution;
import org.apache.commons.math3.distribution.HypergeometricDistribution;
import org.apache.commons.math3.distribution.NormalDistribution;
import org.apache.commons.math3.distribution.PoissonDistribution;
import org.apache.commons.math3.distribution.RealDistribution;
import org.apache.commons.math3.distribution.UniformRealDistribution;

public final class CasGlobal {
	
	/**
	 * Spreadsheet opened by read; replacing it through setInputFile also drops the cached
	 * workbook.
	 */
	private File				inputFile;
	/**
	 * Cached result of read; null means the file has not been opened yet, or the last attempt
	 * failed with a BiffException.
	 */
	private Workbook 			workbook;
	/**
	 * Continuous distribution kinds mapped to Commons Math distributions; the no-argument factory
	 * gives the library defaults, a standard normal (mean 0, sd 1) or a uniform on [0, 1].
	 */
	public enum RealDistrType{normal, uniform;
		public RealDistribution distribution(){
			switch(this){
				case normal: 	return new NormalDistribution();
				case uniform:	return new UniformRealDistribution();
			}
			// Not reached for the two current constants, but the compiler needs a return after the
			// switch.
			return null;
		}
		/**
		 * For normal the parameters are mean and standard deviation, for uniform the lower and
		 * upper bounds; Commons Math rejects a non-positive deviation or a lower bound not below
		 * the upper one.
		 */
		public RealDistribution distribution(double parametre1, double parametre2){
			switch(this){
				case normal: 	return new NormalDistribution(parametre1,parametre2);
				case uniform:	return new UniformRealDistribution(parametre1,parametre2);
			}
			return distribution();
		}
		/**
		 * French adjective for the kind, e.g. normal gives "normale".
		 */
		public String toString()
		{
			switch(this){
				case normal: 	return "normale";
				case uniform:	return "uniforme";
				}
			return null;
		}
	}
	
	/**
	 * Each overload builds a distribution only for its own constant and returns null for the
	 * others, e.g. poisson.distribution(10, 0.5) is null.
	 */
	public enum IntegerDistrType{binomial, poisson, hypergeometric;
		public BinomialDistribution distribution(int nRepetitions, double probabilite){
			switch(this){
				case binomial: 	return new BinomialDistribution(nRepetitions, probabilite);
			}
			return null;
		}
		/**
		 * The argument is the Poisson mean; Commons Math rejects a mean that is not strictly
		 * positive.
		 */
		public PoissonDistribution distribution(int moyenne){
			switch(this){
				case poisson: 	return new PoissonDistribution(moyenne);
			}
			return null;
		}
		/**
		 * The sample size comes from the static nbEchant, so setEchant or setTests must run first;
		 * if it is still null, unboxing throws a NullPointerException.
		 */
		public HypergeometricDistribution distribution(int nPop, int nSucces){
			switch(this){
				case hypergeometric: 	return new HypergeometricDistribution(nPop,nSucces,nbEchant);
			}
			return null;
		}
		public String toString()
		{
			switch(this){
				case binomial: 		return "binomiale";
				case poisson:		return "de Poisson";
				case hypergeometric:return "hypergéométrique";
				}
			return null;
		}
	}
	
	public Test.CondNorm 	condNorm;
	public Test.CondVar 	condVar;
	
	private Langues.Section 		section;
	/**
	 * Nullable; isIndependant() reads null as false, but setTests(int) unboxes it directly, so it
	 * must be set before that call.
	 */
	private Boolean 				isIndep;
	/**
	 * Static, so setting it on any instance changes it for all of them and for
	 * IntegerDistrType.hypergeometric.
	 */
	private static Integer 			nbEchant;
	/**
	 * Nullable like isIndep; getRepetitions reads null as 1, but setTests(int) unboxes it
	 * directly.
	 */
	private Integer					repetitions;
	private CasGlobal.VarType 		varType;
	private CasGlobal.TestType 		testType;
	/**
	 * Null means no level was chosen, and getAlpha then falls back to the table default.
	 */
	private Double					alpha;
	/**
	 * Rebuilt from scratch by each setTests call, or replaced whole by setListeTests.
	 */
	private ArrayList<Test>			test;
	
	public enum VarType{nominalBinaire, nominal, ordinal, quantitatif};
	public enum TestType{homogeneite, adequation, correlation};
	
	/**
	 * condNorm, condVar and alpha start null; the other settings stay null until set.
	 */
	public CasGlobal()
	{
		// la section par défaut est la dernière de la liste
		section = Langues.SectionValues().get(Langues.SectionValues().size()-1);
		condNorm = null;
		condVar = null;
		alpha = null;
	}
	
	public Double getAlpha()
	{
		if(alpha == null) return Main.Tableau.ALPHA_PAR_DEFAUT;
		return alpha;
	}
	
	public void setAlpha(Double alpha)
	{
		this.alpha = alpha;
	}
	
	public CasGlobal.TestType getTestType()
	{
		return testType;
	}
	
	public CasGlobal.VarType getVarType()
	{
		return varType;
	}
	
	public void setEchant(int nbEchant)
	{
		CasGlobal.nbEchant = nbEchant;
	}
	
	public int getNbEchant()
	{
		// Reads an unset count as one sample.
		if(nbEchant == null) return 1;
		return nbEchant;
	}
	
	public void setRepetions(int nbRep)
	{
		repetitions = nbRep;
	}
	
	public int getRepetitions()
	{
		if(repetitions == null) return 1;
		return repetitions;
	}
	
	public boolean isIndependant()
	{
		if(isIndep == null) return false;
		return isIndep;
	}
	
	/**
	 * Same name as the getter; this overload is the setter.
	 */
	public void isIndependant(boolean isIndependant)
	{
		isIndep = isIndependant;
	}
	
	public void setSection(Langues.Section nouvelleSection)
	{
		section = nouvelleSection;
	}
	
	public Langues.Section getSection()
	{
		return section;
	}
	
	public void setInputFile(File inputFile)
	{
		// Clearing the cache makes the next read open the new file instead of returning the old
		// workbook.
		this.workbook = null;
		this.inputFile = inputFile;
	}
	
	public void setInputFile(String inputFile)
	{
		this.workbook = null;
		this.inputFile = new File(inputFile);
	}
	
	/**
	 * Opens the file at most once per input file. A BiffException is printed and swallowed,
	 * leaving null to return and a retry on the next call; an IOException propagates to the
	 * caller.
	 */
	public Workbook read() throws IOException
	{
		if(workbook == null)
		{
			try {
				workbook = Workbook.getWorkbook(inputFile);
			} catch (BiffException e) {
				e.printStackTrace();
			}
		}
		return workbook;
	}
	
	/**
	 * Reuses the stored test and variable types with a new sample count.
	 */
	public ArrayList<Test> setTests(int nbEchant)
	{
		return setTests(this.testType,this.varType,isIndep,nbEchant,repetitions);
	}
	
	public ArrayList<Test> setTests(int nbEchant,boolean chiCarreConf)
	{
		// A true flag forces one sample whatever count is passed, so the list is built as for a
		// single sample.
		if (chiCarreConf)
			return setTests(this.testType,this.varType,isIndep,1,repetitions);
		else
			return setTests(this.testType,this.varType,isIndep,nbEchant,repetitions);
	}
	
	/**
	 * Stores every setting, then picks the tests. A null test type becomes homogeneite and a null
	 * variable type becomes quantitatif. The sample count goes into the static field, which the
	 * branches below read. For example, homogeneite, ordinal, independent, 2 samples and 1
	 * repetition yields seven tests, starting with Mann-Whitney.
	 */
	public ArrayList<Test> setTests(CasGlobal.TestType typeTest, CasGlobal.VarType variableType, boolean independance, int nbEchantillon, int rep)
	{
		if (typeTest == null) this.testType = CasGlobal.TestType.homogeneite;
		else this.testType = typeTest;
		if (variableType == null) this.varType = CasGlobal.VarType.quantitatif;
		else this.varType = variableType;
		
		this.isIndep = independance;
		CasGlobal.nbEchant = nbEchantillon;
		this.repetitions = rep;
		// A new list each call, so tests from an earlier call are never kept.
		this.test = new ArrayList<Test>();
		
		switch(testType)
		{
			case homogeneite:
				switch(varType)
				{
					case nominalBinaire:
						// One sample of binary data is tested against a proportion of 0.5.
						if(nbEchant == 1)
						{
							test.add(new TestChiCarre(nbEchant,this));
							test.add(new TestBinomialConfProp(0.5,this));
							test.add(new TestZProp(0.5,this));
						}
						else if(nbEchant == 2)
						{
							// Two samples split on independence, with paired designs getting the
							// McNemar and Cochran family.
							if(isIndep)
							{
								test.add(new TestChiCarre(nbEchant,this));
								test.add(new TestFisherProp(nbEchant,this));
								test.add(new TestZProp(isIndep,this));
							}
							else
							{
								test.add(new TestMacNemar(this));
								test.add(new TestCochran(nbEchant,this));
								test.add(new TestStuartMaxwell(nbEchant,this));
								test.add(new TestZProp(isIndep,this));
								test.add(new TestCronbach(nbEchant,this));
							}
						}
						else
						{
							// Counts other than 1 and 2, including zero or negative values, fall
							// into this branch.
							if(isIndep)
							{
								test.add(new TestChiCarre(nbEchant,this));
								test.add(new TestFisherProp(nbEchant,this));
							}
							else
							{
								test.add(new TestCochran(nbEchant,this));
								test.add(new TestStuartMaxwell(nbEchant,this));
								test.add(new TestCronbach(nbEchant,this));
							}
						}
		
					break;
					case nominal:
						if(nbEchant == 1)
						{
							// A single nominal sample gets only the chi-square test.
							test.add(new TestChiCarre(nbEchant,this));
						}
						else if(nbEchant == 2)
						{
							if(isIndep)
							{
								test.add(new TestChiCarre(nbEchant,this));
								test.add(new TestFisherProp(nbEchant,this));
							}
							else
							{
								test.add(new TestStuartMaxwell(nbEchant,this));
								test.add(new TestCronbach(nbEchant,this));
							}
						}
						else
						{
							if(isIndep)
							{
								test.add(new TestChiCarre(nbEchant,this));
								test.add(new TestFisherProp(nbEchant,this));
							}
							else
							{
								test.add(new TestStuartMaxwell(nbEchant,this));
								test.add(new TestCronbach(nbEchant,this));
							}
						}
					break;
					case ordinal:
						if(nbEchant == 1)
						{
							// One ordinal sample is tested against a median of 0.0, and against a
							// normal with mean 0 and sd 1 for the Kolmogorov-Smirnov fit.
							test.add(new TestWilcoxon(0.0,this));
							test.add(new TestBinomialConfMediane(0.0,this));
							test.add(new TestKolmogorovSmirnovConf(RealDistrType.normal,0.0,1.0,this));
						}
						else if(nbEchant == 2)
						{
							// Any repetition count other than exactly 1, zero included, leads to
							// the two-factor rank test below.
							if(repetitions == 1)
							{
								if(isIndep)
								{
									test.add(new TestUMannWhitney(this));
									test.add(new TestKolmogorovSmirnovInd(this));
									test.add(new TestKruskalWallis(nbEchant,this));
									test.add(new TestJonckheere(nbEchant,this));
									test.add(new TestMood(nbEchant,this));
									// nbEchantillon equals nbEchant here, since the static field
									// was assigned from it above.
									test.add(new TestKendallConcordance(nbEchantillon,this));
									test.add(new TestLevene(nbEchant,true,this));
								}
								else
								{
									test.add(new TestWilcoxon(this));
									test.add(new TestFriedman(nbEchant,this));
									test.add(new TestPage(nbEchant,this));
									test.add(new TestCronbach(nbEchant,this));
								}
							}
							else
							{
								test.add(new TestSheirerRayHare(nbEchantillon,this));
							}
						}
						else
						{
							if(repetitions == 1)
							{
								if(isIndep)
								{
									test.add(new TestKruskalWallis(nbEchant,this));
									test.add(new TestJonckheere(nbEchant,this));
									test.add(new TestMood(nbEchant,this));
									test.add(new TestKendallConcordance(nbEchantillon,this));
									test.add(new TestLevene(nbEchant,true,this));
									}
								else
								{
									test.add(new TestFriedman(nbEchant,this));
									test.add(new TestPage(nbEchant,this));
									test.add(new TestCronbach(nbEchant,this));
								}
							}
							else
							{
								test.add(new TestSheirerRayHare(nbEchant,this));
							}
						}
					break;
					case quantitatif:
						if(nbEchant == 1)
						{
							// One quantitative sample is tested against a mean of 0.0 and a
							// proportion of 0.5.
							test.add(new TestZ(0.0,this));
							test.add(new TestStudent(0.0,this));
							test.add(new TestFisher(nbEchant,this));
							test.add(new TestBinomialConfProp(0.5,this));
							test.add(new TestZProp(0.5,this));
							test.add(new TestTauThomson(this));
						}
						else if(nbEchant == 2)
						{
							if(isIndep)
							{
								// Repeated measures on independent groups replace the whole list
								// with a single two-factor ANOVA.
								if(repetitions == 1)
								{
									test.add(new TestStudent(isIndep,this));
									test.add(new TestZ(isIndep,this));
									test.add(new TestAnova1Facteur(nbEchant,this));
									test.add(new TestWelsh(this));
									test.add(new TestFisher(nbEchant,this));
									test.add(new TestBartlett(nbEchant,this));
									test.add(new TestLevene(nbEchant,false,this));
									test.add(new TestKolmogorovSmirnovInd(this));
									test.add(new TestFisherProp(nbEchant,this));
									test.add(new TestZProp(isIndep,this));
								}
								else
									test.add(new TestAnova2FacteursAR(nbEchant,this));
							}
							else
							{
								if(repetitions == 1)
								{
									test.add(new TestStudent(isIndep,this));
									test.add(new TestZ(isIndep,this));
									test.add(new TestAnova1FacteurAR(nbEchant,this));
									test.add(new TestAnova2FacteursSR(nbEchant,this));
									test.add(new TestPitman(this));
									test.add(new TestZProp(isIndep,this));}
								else
									test.add(new TestAnova2FacteursAR(nbEchant,this));
							}
						}
						else
						{
							// Three or more quantitative samples drop the Student and Z tests and
							// keep only ANOVA and variance-equality tests.
							if(isIndep)
							{
								if(repetitions == 1)
								{
									test.add(new TestAnova1Facteur(nbEchant,this));
									test.add(new TestFisherProp(nbEchant,this));
									test.add(new TestBartlett(nbEchant,this));
									test.add(new TestLevene(nbEchant,false,this));
								}
								else
									test.add(new TestAnova2FacteursAR(nbEchant,this));
							}
							else
							{
								if(repetitions == 1)
								{
									test.add(new TestAnova1FacteurAR(nbEchant,this));
									test.add(new TestAnova2FacteursSR(nbEchant,this));
								}
								else
									test.add(new TestAnova2FacteursAR(nbEchant,this));
							}
						}
		
					break;
					// All four VarType constants have their own case, so no current value reaches
					// this default.
					default:
						test.add(new TestZ(0.0,this));
					break;
				}
			break;
			
			// Goodness of fit ignores the variable type and the sample count; the chi-square test
			// is always built for one sample.
			case adequation:
				test.add(new TestKolmogorovSmirnovConf(RealDistrType.normal,this));
				test.add(new TestKolmogorovSmirnovConf(RealDistrType.uniform,this));
				test.add(new TestShapiro(this));
				test.add(new TestTauThomson(this));
				test.add(new TestChiCarre(1,this));
			break;
			
			case correlation:
				switch(varType)
				{
					// Binary data gets the same two tests for any sample count.
					case nominalBinaire:
						{
							test.add(new TestRegressionLogistique(nbEchant,this));
							test.add(new TestChiCarre(nbEchant,this));
						}
					break;
					case ordinal:
						// Exactly two samples add the pairwise rank tests; any other count keeps
						// only the multi-sample ones.
						if(nbEchant == 2)
						{
							test.add(new TestSpearman(this));
							test.add(new TestKendall(this));
							test.add(new TestKendallConcordance(nbEchant,this));
							test.add(new TestCorrelationMultipleRangs(nbEchant,this));
							test.add(new TestComparaisonCorrelationsIndependantsRangs(nbEchant,this));
							// The paired comparisons use fixed counts of 3 and 4, independent of
							// the sample count.
							test.add(new TestComparaisonCorrelationsAppariesRangs(3,this,false));
							test.add(new TestComparaisonCorrelationsAppariesRangs(4,this,true));
						}
						else
						{
							test.add(new TestCorrelationMultipleRangs(nbEchant,this));
							test.add(new TestKendallConcordance(nbEchant,this));
							test.add(new TestComparaisonCorrelationsIndependantsRangs(nbEchant,this));
						}
					break;
					case quantitatif:
						if(nbEchant == 2)
						{
							test.add(new TestCorrelationMultiple(nbEchant,this));
							test.add(new TestRegressionMultiple(nbEchant,this));
							test.add(new TestPearson(this));
							test.add(new TestRegressionPente(this));
							test.add(new TestRegressionOrigine(this));
							test.add(new TestCookDistance(nbEchant,this));
							test.add(new TestComparaisonCorrelationsApparies(3,this,false));
							test.add(new TestComparaisonCorrelationsApparies(4,this,true));
							test.add(new TestComparaisonCorrelationsIndependants(nbEchant,this));
							test.add(new TestComparaisonCorrelationsIndependantsListeDeR(nbEchant,this));
						}
						else
						{
							test.add(new TestCorrelationMultiple(nbEchant,this));
							test.add(new TestRegressionMultiple(nbEchant,this));
							test.add(new TestCookDistance(nbEchant,this));
							test.add(new TestComparaisonCorrelationsIndependants(nbEchant,this));
							test.add(new TestComparaisonCorrelationsIndependantsListeDeR(nbEchant,this));
						}
					break;
					// Reached only by nominal, giving multinomial logistic regression plus
					// chi-square.
					default:
						{
						test.add(new TestRegressionLogistiqueMultinomiale(nbEchant,this));
						test.add(new TestChiCarre(nbEchant,this));
						}
					break;
				}
	
			break;
		}
		
		return test;
		
	}
	
	/**
	 * Replaces the list without touching the stored settings, so those may no longer match the
	 * tests.
	 */
	public void setListeTests(ArrayList<Test> listeTests)
	{
		test = listeTests;
	}
	
	public ArrayList<Test> getTests()
	{
		// The first call without a list builds homogeneite, quantitatif, paired, 1 sample and 1
		// repetition, which gives the six one-sample tests. This also resets the shared static
		// count to 1.
		if (test==null) setTests(null,null,false,1,1);
		return test;
	}
	
	/**
	 * Prints one test's results to standard output; an index outside the list throws
	 * IndexOutOfBoundsException.
	 */
	public void AfficheCas(int index)
	{
		System.out.println(getTests().get(index).getNom());
		System.out.println("Nombre d'échantillons = "+getTests().get(index).getData().size());
		System.out.println("v_obs = "+getTests().get(index).getVObs());
		System.out.println("alpha = "+getTests().get(index).getAlpha());
		// For the binomial proportion test the critical value is printed as the upper bound, and
		// the lower bound comes from its table, cast to TableBinomiale.
		if(getTests().get(index) instanceof TestBinomialConfProp )
		{
			System.out.println("b_sup = "+getTests().get(index).getVCrit());
			System.out.println("b_inf = "+((TableBinomiale)getTests().get(index).getTable()).getBorneInf());
			System.out.println("p-val = "+getTests().get(index).getPVal());
		}
		else
		{
			System.out.println("v_crit = "+getTests().get(index).getVCrit());
			System.out.println("p-val = "+getTests().get(index).getPVal());
		}
		
		System.out.println("H0 rejetée ? "+(getTests().get(index).isRejetH0()));
		System.out.println("");
		// Reading the field directly works here because the getTests calls above have already
		// filled it.
		if(test.get(index).getConditions()!=null)
		{
			System.out.println("Conditions ?");
			for(int i=0;i<test.get(index).getConditions().size();i++)
			{
				// Conditions are numbered from 1, and VALIDE is true when the condition's test
				// does not reject its null hypothesis.
				System.out.println((i+1)+" : "+test.get(index).getConditions().get(i).getNom()+" - VALIDE : "+!test.get(index).getConditions().get(i).isRejetH0()+" (p-value = "+test.get(index).getConditions().get(i).getPVal()+")");
			}
		System.out.println("");
		}
	}
}
