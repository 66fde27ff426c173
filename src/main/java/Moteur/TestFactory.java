/*
 * Builds statistical test objects for a requested test name and reads lists of test names from a
 * spreadsheet. getTest switches on the name string. When filtering is on, it adds instances only
 * if the case's sample count and dependence fit that test; otherwise it adds every variant. The
 * two list readers share one workbook held in a static field, which the first of them to run loads
 * and later calls reuse. On a read failure they print the trace, show a dialog and return whatever
 * rows were already collected.
 */
package Moteur;

import Moteur.Langues.Langues;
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
import Moteur.Test.TestCookDistance;
import Moteur.Test.TestCorrelationMultiple;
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
import java.util.ArrayList;

import jxl.Workbook;

public class TestFactory {
	
	/**
	 * Workbook shared by both list readers. It stays null until one of them loads it successfully,
	 * so a failed load is retried on the next call. It is never reset, so edits to the file after
	 * the first load are not picked up.
	 */
	private static Workbook w = null;
	
    
    /**
     * Returns a new list on every call. A name that matches no case falls through the switch and
     * yields an empty list. A null className makes the String switch throw NullPointerException.
     * The rules per case read nbEch as the sample count and isIndep as whether the samples are
     * independent.
     */
    public static ArrayList<Test> getTest(String className, boolean isTri, CasGlobal c){
    	ArrayList<Test> tests = new ArrayList<Test>();
    	int nbEch = c.getNbEchant();
    	boolean isIndep = c.isIndependant();
    	// Without filtering, a single sample is treated as several so multi-sample tests are built too
    	if(!isTri && nbEch == 1) nbEch = 3;
			// Each case has two branches. The isTri branch adds an instance only when the sample
			// count and dependence match the test's needs. The else branch adds all variants
			// regardless of the case's data.
			switch(className){
			// Filtered, this needs several independent samples. Unfiltered with a single sample,
			// nbEch was raised to 3, so this builds TestAnova1Facteur(3, c).
			case "TestAnova1Facteur":
				if(isTri){
					if(isIndep && nbEch>1) 
					tests.add(new TestAnova1Facteur(nbEch, c));
				} else 
					tests.add(new TestAnova1Facteur(nbEch, c));
				break;
			case "TestAnova1FacteurAR":
				if(isTri){
					if(!isIndep && nbEch>1) 
					tests.add(new TestAnova1FacteurAR(nbEch, c));
				} else
					tests.add(new TestAnova1FacteurAR(nbEch, c));
				break;
			case "TestAnova2FacteursSR":
				if(isTri){
					if(!isIndep && nbEch>1) 
					tests.add(new TestAnova2FacteursSR(nbEch, c));
				} else
					tests.add(new TestAnova2FacteursSR(nbEch, c));
				break;
			case "TestAnova2FacteursAR":
				if(isTri){
					if(nbEch>1) 
						tests.add(new TestAnova2FacteursAR(nbEch, c));
				} else
					tests.add(new TestAnova2FacteursAR(nbEch, c));
				break;
			case "TestBartlett":
				if(isTri){
					if(isIndep && nbEch>1) 
						tests.add(new TestBartlett(nbEch, c));
				} else
					tests.add(new TestBartlett(nbEch, c));
				break;
			case "TestBinomialConfMediane":
				if(isTri){
					if(nbEch==1) 
						tests.add(new TestBinomialConfMediane(0D, c));
				} else
					tests.add(new TestBinomialConfMediane(0D, c));
				break;
				
			case "TestBinomialConfProp":
				if(isTri){
					if(nbEch==1) 
						tests.add(new TestBinomialConfProp(0D, c));
				} else
					tests.add(new TestBinomialConfProp(0D, c));
				break;
			// Filtered, several independent samples give the nbEch-sample form and one sample
			// gives the 1-sample form. Several dependent samples give nothing. Unfiltered adds
			// both forms, so nbEch = 1 becomes 3 and builds forms 1 and 3.
			case "TestChiCarre":
				if(isTri){
					if(nbEch > 1 && isIndep)
						tests.add(new TestChiCarre(nbEch, c));
					else if(nbEch == 1)
						tests.add(new TestChiCarre(1, c));
				}
				else {
					tests.add(new TestChiCarre(1, c));
					tests.add(new TestChiCarre(nbEch, c));
				}
				break;
			case "TestCochran":
				if(isTri){
					if(!isIndep && nbEch>1) 
						tests.add(new TestCochran(nbEch, c));
				} else
					tests.add(new TestCochran(nbEch, c));
				break;
			case "TestCookDistance":
				if(isTri){
					if(nbEch>1) 
						tests.add(new TestCookDistance(nbEch, c));
				} else
					tests.add(new TestCookDistance(nbEch, c));
				break;
			
			case "TestCorrelationMultiple":
				if(isTri){
					if(nbEch>1) 
						tests.add(new TestCorrelationMultiple(nbEch, c));
				} else
					tests.add(new TestCorrelationMultiple(nbEch, c));
				break;
			case "TestCronbach":
				if(isTri){
					if(!isIndep && nbEch>1) 
						tests.add(new TestCronbach(nbEch, c));
				} else
					tests.add(new TestCronbach(nbEch, c));
				break;
			
			// Unlike ChiCarre, the multi-sample form here needs exactly two independent samples
			// when filtered. For example, three independent samples add nothing.
			case "TestFisher":
				if(isTri){
					if(nbEch == 2 && isIndep) 
						tests.add(new TestFisher(nbEch, c));
					else if(nbEch == 1)
						tests.add(new TestFisher(1, c));
				}  else {
					tests.add(new TestFisher(1, c));
					tests.add(new TestFisher(nbEch, c));
				}
				break;
				
			case "TestFisherProp":
				if(isTri){
					if(isIndep && nbEch>1)
						tests.add(new TestFisherProp(nbEch, c));
				} else {
					tests.add(new TestFisherProp(nbEch, c));
				}
				break;
			
			case "TestFriedman":
				if(isTri){
					if(!isIndep && nbEch>1) 
						tests.add(new TestFriedman(nbEch, c));
				} else {
					tests.add(new TestFriedman(nbEch, c));
				}
				break;
				
			case "TestJonckheere":
				if(isTri){
					if(isIndep && nbEch>1) 
						tests.add(new TestJonckheere(nbEch, c));
				} else
					tests.add(new TestJonckheere(nbEch, c));
				break;
			
			// The constructor takes no sample count. Filtering accepts only exactly two
			// independent samples.
			case "TestKendall":
				if(isTri){
					if(nbEch == 2 && isIndep) 
						tests.add(new TestKendall(c));
				} else
					tests.add(new TestKendall(c));
				break;
			case "TestKendallConcordance":
				if(isTri){
					if(nbEch>1)
						tests.add(new TestKendallConcordance(nbEch, c));
				} else
					tests.add(new TestKendallConcordance(nbEch, c));
				break;
			case "TestKolmogorovSmirnovConf":
				// A single sample yields two instances, one compared against a normal distribution
				// and one against a uniform one.
				if(isTri){
					if(nbEch == 1){
						tests.add(new TestKolmogorovSmirnovConf(CasGlobal.RealDistrType.normal, c));
						tests.add(new TestKolmogorovSmirnovConf(CasGlobal.RealDistrType.uniform, c));
					}
				} else {
					tests.add(new TestKolmogorovSmirnovConf(CasGlobal.RealDistrType.normal, c));
					tests.add(new TestKolmogorovSmirnovConf(CasGlobal.RealDistrType.uniform, c));
				}
				break;
			case "TestKolmogorovSmirnovInd":
				if(isTri){
					if(nbEch == 2 && isIndep)
						tests.add(new TestKolmogorovSmirnovInd(c));
				} else 
					tests.add(new TestKolmogorovSmirnovInd(c));
				break;
			case "TestKruskalWallis":
				if(isTri){
					if(isIndep && nbEch>1) 
						tests.add(new TestKruskalWallis(nbEch, c));
				} else
					tests.add(new TestKruskalWallis(nbEch, c));
				break;
			// Adds two instances that differ only in the boolean flag, both under the same
			// independence and count condition.
			case "TestLevene":
				if(isTri){
					if(isIndep && nbEch>1) {
						tests.add(new TestLevene(nbEch, true, c));
						tests.add(new TestLevene(nbEch, false, c));
					}
				} else {
						tests.add(new TestLevene(nbEch, true, c));
						tests.add(new TestLevene(nbEch, false, c));
				}
				break;
			case "TestMacNemar":
				if(isTri){
					if(nbEch==2 && !isIndep) 
						tests.add(new TestMacNemar(c));
				} else
					tests.add(new TestMacNemar(c));
				break;
			case "TestMood":
				if(isTri){
					if(isIndep && nbEch>1) 
						tests.add(new TestMood(nbEch, c));
				} else
					tests.add(new TestMood(nbEch, c));
				break;
			case "TestPage":
				if(isTri){
					if(!isIndep && nbEch>1) 
						tests.add(new TestPage(nbEch, c));
				} else 
					tests.add(new TestPage(nbEch, c));
				break;
				
			// Two samples are required here but independence is not checked, unlike Kendall and
			// Spearman.
			case "TestPearson":
				if(isTri){
					if(nbEch==2) 
						tests.add(new TestPearson(c));
				} else
					tests.add(new TestPearson(c));
				break;
				
			case "TestPitman":
				if(isTri){
					if(nbEch==2 && isIndep) 
						tests.add(new TestPitman(c));
				} else
					tests.add(new TestPitman(c));
				break;
			case "TestRegressionLogistique":
				if(isTri){
					if(nbEch>1)
						tests.add(new TestRegressionLogistique(nbEch, c));
				} else
					tests.add(new TestRegressionLogistique(nbEch, c));
				break;
			case "TestRegressionLogistiqueMultinomiale":
				if(isTri){
					if(nbEch>1)
						tests.add(new TestRegressionLogistiqueMultinomiale(nbEch, c));
				} else
					tests.add(new TestRegressionLogistiqueMultinomiale(nbEch, c));
				break;
			case "TestRegressionMultiple":
				if(isTri){
					if(nbEch>1)
						tests.add(new TestRegressionMultiple(nbEch, c));
				} else
					tests.add(new TestRegressionMultiple(nbEch, c));
				break;
			case "TestRegressionOrigine":
				if(isTri){
					if(nbEch == 2) 
						tests.add(new TestRegressionOrigine(c));
				} else
					tests.add(new TestRegressionOrigine(c));
				break;
			case "TestRegressionPente":
				if(isTri){
					if(nbEch == 2) 
						tests.add(new TestRegressionPente(c));
				} else
					tests.add(new TestRegressionPente(c));
				break;
			case "TestShapiro":
				if(isTri){
					if(nbEch == 1) 
						tests.add(new TestShapiro(c));
				} else 
					tests.add(new TestShapiro(c));
				break;
			case "TestSheirerRayHare":
				if(isTri){
					if(nbEch>1) 
						tests.add(new TestSheirerRayHare(nbEch, c));
				} else tests.add(new TestSheirerRayHare(nbEch, c));
				break;
			case "TestSpearman":
				if(isTri){
					if(nbEch==2 && isIndep) 
						tests.add(new TestSpearman(c));
				} else tests.add(new TestSpearman(c));
				break;
			case "TestStuartMaxwell":
				if(isTri){
					if(!isIndep && nbEch>1) 
						tests.add(new TestStuartMaxwell(nbEch, c));
				} else 
					tests.add(new TestStuartMaxwell(nbEch, c));
				break;
				
			// Filtered with two samples, isIndep is passed straight to the constructor to choose
			// the independent or paired form. One sample uses the Double-argument constructor with
			// 0. Unfiltered adds all three: one-sample, independent and paired.
			case "TestStudent":
				if(isTri){
					if(nbEch==2)
						tests.add(new TestStudent(isIndep, c));
					else if(nbEch==1)
						tests.add(new TestStudent(0D, c));
				} else {
					tests.add(new TestStudent(0D, c));
					tests.add(new TestStudent(true, c));
					tests.add(new TestStudent(false, c));
				} 
				break;
				
			case "TestTauThomson":
				if(isTri){
					if(nbEch==1) 
						tests.add(new TestTauThomson(c));
				} else
					tests.add(new TestTauThomson(c));
				break;
				
			case "TestUMannWhitney":
				if(isTri){
					if(nbEch == 2 && isIndep) 
						tests.add(new TestUMannWhitney(c));
				} else 
					tests.add(new TestUMannWhitney(c));
				break;
				
			case "TestWelsh":
				if(isTri){
					if(nbEch==2 && isIndep) 
						tests.add(new TestWelsh(c));
				} else tests.add(new TestWelsh(c));
				break;
				
			// Filtered, one sample gives the Double-argument form, and two dependent samples give
			// the form built from the case alone. Two independent samples add nothing.
			case "TestWilcoxon":
				if(isTri){
					if(nbEch==1) 
						tests.add(new TestWilcoxon(0D, c));
					else if(nbEch == 2 && !isIndep)
						tests.add(new TestWilcoxon(c));
				} else {
					tests.add(new TestWilcoxon(0D, c));
					tests.add(new TestWilcoxon(c));
				}
				break;
			// Same selection as Student: two samples choose the form by isIndep and one sample
			// uses the 0 value. Unfiltered builds all three forms.
			case "TestZ":
				if(isTri){
					if(nbEch==2)
						tests.add(new TestZ(isIndep, c));
					else if(nbEch==1)
						tests.add(new TestZ(0D, c));
				} else {
					tests.add(new TestZ(0D, c));
					tests.add(new TestZ(true, c));
					tests.add(new TestZ(false, c));
				} 
				break;
				
			// Mirrors TestZ and TestStudent for the proportion version: three variants unfiltered
			// and at most one when filtered.
			case "TestZProp":
				if(isTri){
					if(nbEch==2)
						tests.add(new TestZProp(isIndep, c));
					else if(nbEch==1)
						tests.add(new TestZProp(0D, c));
				} else {
					tests.add(new TestZProp(0D, c));
					tests.add(new TestZProp(true, c));
					tests.add(new TestZProp(false, c));
				} 
				break;
			}
		
    	return tests;
    	
    }
	
	/**
	 * Reads sheet 0, where row 2 of each column holds a section name and the test names start at
	 * row 4. Every column whose header equals section.name() contributes its names in column
	 * order. Reading a column stops at its first blank cell or at the last row.
	 */
	public static ArrayList<String> getListeTestsUsuels(Langues.Section section){
		ArrayList<String> list = new ArrayList<String>();
		try {
			// Lazy load shared with getListeTests. A missing or unreadable file throws here and is
			// handled by the catch below.
			if(w==null){
				File inputFile = new File(Utils.PATH_LANGUES + "testsUsuels.xls");
				w = Workbook.getWorkbook(inputFile);
			}
		    for(int i=0; i<w.getSheet(0).getColumns(); i++){
		    	// jxl takes the column first and the row second, so (i, 2) is the header cell of
		    	// column i. The match is exact and case-sensitive against the enum constant's
		    	// name.
		    	if(w.getSheet(0).getCell(i, 2).getContents().equals(section.name())){
				    // Rows 0 to 3 are skipped, so the names start at row 4. A blank or
				    // whitespace-only cell ends this column, and later non-empty cells in it are
				    // ignored.
				    for(int j = 4; j<w.getSheet(0).getRows(); j++){
				    	String cell = w.getSheet(0).getCell(i, j).getContents();
				    	if(cell.trim().isEmpty())break;
						else list.add(cell);
				    }
		    	}
		    }
		} catch (Exception e) {
			// Errors are not rethrown. The caller gets a possibly empty or partial list and the
			// user sees the exception message in a dialog.
			e.printStackTrace();
			Utils.PopDialog(e.getMessage());
		}
		return list;
	}
	
	/**
	 * Reads the full list of test names from column 0 of sheet 1, starting at row 0. It stops at
	 * the first blank cell or at the last row. It shares the cached workbook and loading behaviour
	 * with getListeTestsUsuels.
	 */
	public static ArrayList<String> getListeTests(){
		ArrayList<String> list = new ArrayList<String>();
		try {
			if(w==null){
				File inputFile = new File(Utils.PATH_LANGUES + "testsUsuels.xls");
				w = Workbook.getWorkbook(inputFile);
			}
		    for(int i = 0; i<w.getSheet(1).getRows(); i++){
		    	String cell = w.getSheet(1).getCell(0, i).getContents();
		    	// Whitespace-only cells count as blank, so a gap in the column truncates the list
		    	// at that point.
		    	if(cell.trim().isEmpty())break;
				else list.add(cell);
		    }
		} catch (Exception e) {
			// As in the other reader, the failure is reported and the list gathered so far is
			// returned instead of an exception.
			e.printStackTrace();
			Utils.PopDialog(e.getMessage());
		}
		return list;
	}
    
    
}
