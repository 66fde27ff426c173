/*
 * Runs a Pearson correlation test on two paired samples: calculerVObs builds a Student t statistic
 * from the regression correlation, checked against a Student table with n−2 degrees of freedom.
 * getCoefCorrel refits the regression and caches r, intercept and slope in fields, which
 * getICString and the equation line of getStringResume read, so it has to run before them;
 * getStringResume calls it first. Normality tests on each sample serve as conditions, and
 * generateAlert looks for an outlier with a Cook distance test.
 */
package Moteur.Test;

import Moteur.CasGlobal;
import Moteur.Table.TableStudent;
import Moteur.Utils;

import java.util.ArrayList;

import org.apache.commons.math3.stat.regression.SimpleRegression;

public class TestPearson extends Test {
	private final static String NOM = "test de corrélation de Bravais-Pearson";
	/**
	 * aReg is the slope and bReg the intercept; all three fields stay null until getCoefCorrel
	 * runs.
	 */
	private Double aReg;
	private Double bReg;
	private Double rReg;

	public TestPearson(CasGlobal c) {
		super(2,c);
	}

	//Intervalle de Confiance
	@Override
	public String getICString() {
		String rep="";
		// transformation de Fisher : z = ½ln[(1+r)/(1-r)]
		double z = 0.5*Math.log((1.0+rReg)/(1.0-rReg));
		double t = getVCrit();
		// Needs more than three pairs; with exactly three, s becomes infinite.
		double s = 1.0/Math.sqrt(getData().get(0).size()-3);
		double z1 = z - t * s;
		double z2 = z + t * s;
		// intervalles de confiance
		
		rep += "Intervalle de confiance du coefficient r (seuil alpha = "+getAlpha().floatValue()*100.0F+"%) : [";
		// (e^{2z}−1)/(e^{2z}+1) is tanh, which maps z back to r: with r = 0.5, 28 pairs and t = 2,
		// z ≈ 0.549 and s = 0.2, giving bounds of about 0.148 and 0.739.
		float Binf = (Double.valueOf((Math.exp(2*z1)-1)/(Math.exp(2*z1)+1))).floatValue();
		rep += ""+Binf+";";
		float Bsup = (Double.valueOf((Math.exp(2*z2)-1)/(Math.exp(2*z2)+1))).floatValue();
		rep += ""+Bsup+"]\n";
		
		return rep;
	}

	// intégration de l'alternative et du postHoc
	@Override
	public String getStringResume(int decalage,boolean isDetaille) {
		String rep="";
		String d="";
		// A nested test is indented by decalage−1 spaces and a dash.
		if (decalage>0) {
			for (int i=0;i<decalage-1;i++)
				d+=" ";
			d+="- ";
		}
		rep+= d+this.getNom();
		
		if (this.getNomTable()!= null)
		 rep += " ; "+this.getNomTable();
		rep+="\n";
		
		// At top level the header is underlined with one dash per character, the newline included.
		if (decalage==0) {
			int count = rep.length();
			for (int i=0;i<count;i++)
				rep+="-";
			rep+="\n";
		}
		if (isDetaille) {
			if (this.getddls() != null) {
				rep += d+"ddl : "+this.getddls()+"";
				if (this.getVCrit() !=null)
					rep+= "  -  ";
				else
					rep+= "\n";
			}
			if (this.getVCrit() != null) {
				rep += "vCrit = "+this.getVCrit().floatValue()+"";
				if ((this.getVObs() != null))
					rep += "  -  ";
				else
					rep += "\n";
			}			
			if (this.getVObs() != null)
				rep += "vObs = "+this.getVObs().floatValue()+"\n";
		}
		if (this.getCoefCorrel() != null) {
			String pm = "";
			// Only a positive intercept needs an explicit plus sign, because a negative one
			// carries its own minus.
			if (bReg>0) pm= "+";
			rep += "r = "+rReg.floatValue()+" (r² = "+rReg.floatValue()*rReg.floatValue()+")\n";
			rep += "droite d'équation y = "+aReg.floatValue()+"x "+pm+""+bReg.floatValue()+"\n";
		}
		if (getICString() != null)
			rep += getICString();
		if (getPVal()!= null)
			rep += d+"pVal = "+this.getStringPVal()+"\n";
		if (isDetaille) {
			// Conditions are rendered one level deeper and in short form.
			isDetaille = false;
			if (this.getConditions() != null) {
				rep += "\nConditions :\n------------\n";
				for (int i=0;i<this.getConditions().size();i++) {
					rep += d+this.getConditions().get(i).getStringResume(decalage+1,isDetaille)+"\n";
				}
				if (this.isAllConditionsOk())
					rep+="Toutes les conditions sont validées\n";
				else
					rep+=this.getAlternative()+"\n";
			}
			try {
				if (this.isDonneeAberrante())
					rep+="\n"+donneeAberrante;
				if (this.testPostHoc() != null) {
					rep += "\nPostHoc :\n---------\n";

					rep += d+this.getStringTestPostHoc()+"\n";
				}
			} catch(Exception e) {
				Utils.PopDialog(e.getMessage());
			}
		}
		return rep;
	}
	
	@Override
	public ArrayList<Test> getConditions() {
		// One normality test per sample is built, with that sample's values copied into its first
		// data slot, and the list is cached after the first call.
		if (conditions == null) {
			conditions = new ArrayList<Test>();
			for (int i = 0;i<getData().size();i++) {
				Test t = getTestNormalite();
				for (int j=0;j<getData().get(i).size();j++)
						t.getData().get(0).add(getData().get(i).get(j));
				conditions.add(t);
			}
		}
		return conditions;
	}

	@Override
	public void calculerVObs() {
		SimpleRegression s =new SimpleRegression();
		// calcul de vObs
		for (int i=0;i<getData().get(0).size();i++) {
			s.addData(getData().get(0).get(i),this.getData().get(1).get(i));
		}
		// vObs = |r − r0|·√((n−2)/(1−r²)); with r = 0.5, r0 = 0 and 14 pairs, √(12/0.75) = 4, so
		// vObs = 2.
		vObs = Math.abs(s.getR()-this.getR0())*Math.sqrt((getData().get(0).size()-2)/(1-s.getRSquare()));
	}

	@Override
	public String getNom() {
		String uni;
		if (isUnilateral())
			uni="(unilatéral)";
		else
			uni="(bilatéral)";
		return TestPearson.NOM+" "+uni;
	}

	@Override
	public Double getVCrit() {
		if (table == null)
			table = new TableStudent();
	    return table.getVCrit(getAlpha(), getData().get(0).size()-2.0,isUnilateral());
	}

	@Override
	public Double getPVal() {
		if (table == null)
			table = new TableStudent();
		return table.getPVal(getVObs(), getData().get(0).size()-2.0,isUnilateral());
	}

	@Override
	public String getNomTable() {
		if (table == null)
			table = new TableStudent();
		
		return this.getTable().toString();
	}

	@Override
	public Boolean isUnilateral() {
		// Two-sided unless the setting was given beforehand.
		if (isUnilateral == null)
			isUnilateral=false;
		return isUnilateral;
	}

	@Override
	public boolean isProportion() {
		return false;
	}

	@Override
	public Double getCoefCorrel() {
		SimpleRegression s =new SimpleRegression();
		for (int i=0;i<getData().get(0).size();i++) {
			s.addData(getData().get(0).get(i),this.getData().get(1).get(i));
		}
		rReg = s.getR();
		bReg = s.getIntercept();
		aReg = s.getSlope();
		return rReg;
	}
	
	@Override
	public boolean isCorrelation() {	
		return true;
	}

	@Override
	public String getAlternative() {
		return "Si les conditions de normalité ne sont pas vérifiées, il faut s'orienter vers un test non paramétrique pour variables qualitatives ordinales (Spearman, Kendall)";
	}

	@Override
	public Boolean isIndependant() {
		return true;
	}

	@Override
	public CasGlobal.VarType getVarType() {
		return CasGlobal.VarType.quantitatif;
	}

	@Override
	public CasGlobal.TestType getTestType() {
		return CasGlobal.TestType.correlation;
	}

	@Override
	public String generateAlert() {
		TestCookDistance t = new TestCookDistance(cas.getNbEchant(),cas);
		for (int i=0;i<getData().size();i++)
			for (int j=0;j<getData().get(i).size();j++)
				t.getData().get(i).add(getData().get(i).get(j));
		if (t.isRejetH0()) {
			// The Cook distance test reports the flagged measurement through getCoefCorrel as a
			// 1-based index, and the message lists that measurement's value in every sample.
			int index = t.getCoefCorrel().intValue()-1;
			String vector = ""+t.getData().get(0).get(index);
			for (int i=1;i<getData().size();i++)
				vector+=" ; "+t.getData().get(i).get(index);
			return "valeur aberrante détectée (test de la distance de Cook), mesure n°"+(index+1)+" : ( "+vector+" )";
		} else
			return null;
	}

}
