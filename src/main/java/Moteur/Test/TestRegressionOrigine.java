/*
 * Tests whether the intercept of the simple regression of the second sample on the first differs
 * from the reference value from getR0, using Apache Commons Math SimpleRegression and a Student
 * table with n − 2 degrees of freedom. getCoefCorrel fits the line and stores slope, intercept, r
 * and the slope's confidence half-width in fields. getICb, getICString and getStringResume read
 * those fields afterwards, and getICb calls getCoefCorrel itself when ICa is still null.
 * calculerVObs refits on its own to get the t statistic, and generateAlert runs a Cook's distance
 * test over a copy of the data.
 */
package Moteur.Test;

import Moteur.CasGlobal;
import Moteur.Echantillon;
import Moteur.Table.TableStudent;
import Moteur.Utils;

import java.util.ArrayList;

import org.apache.commons.math3.stat.regression.SimpleRegression;

public class TestRegressionOrigine extends Test{
	private static final String NOM = "test sur l'ordonnée à l'origine d'une droite de régression";
	
	/**
	 * Slope, intercept, r and slope confidence half-width from the last getCoefCorrel call; null
	 * before it.
	 */
	private Double aReg; 
	private Double bReg; 
	private Double rReg; 
	private Double ICa; 
	
	public TestRegressionOrigine(CasGlobal c) {
		// Two samples: x first, then y.
		super(2,c);
	}
	
	/**
	 * Scales the slope half-width by the square root of x's getSommeCarres value over n: ICa =
	 * 0.5, a sum of 400 and n = 4 give 0.5 × 10 = 5.
	 */
	private Double getICb(double x){
		if(ICa==null)
			getCoefCorrel();
		double scx = getData().get(0).getSommeCarres();
		double n = getData().get(0).size();
		double ICb = (ICa*Math.sqrt(scx/n));
		return ICb;
	}

	@Override
	public String getICString(){
		String rep ="";
		double ICb;
		ICb = getICb(0.);
		rep += "Intervalle de confiance de l'ordonnée à l'origine (seuil alpha = "+getAlpha().floatValue()*100+"%) : [";
		float Binf = Double.valueOf(bReg-ICb).floatValue();
		rep += ""+Binf+";";
		float Bsup = Double.valueOf(bReg+ICb).floatValue();
		rep += ""+Bsup+"]\n";
		return rep;
	}
	
	@Override
	public String getStringResume(int decalage,boolean isDetaille) {
		String rep = "";
		String d = "";
		if (decalage > 0) {
			for (int i = 0; i < decalage - 1; i++)
				d = d + " ";
			d = d + "- ";
		}
		rep = rep + d + getNom();
		if(getNomTable()!=null)
			rep = rep + " ; "+getNomTable();
		rep = rep + "\n";
		if (decalage == 0) {
			int count = rep.length();
			for (int i = 0; i < count; i++)
				rep = rep + "-";
			rep = rep + "\n";
		}
		if (isDetaille) {
			if(getddls() != null){
				rep = rep + d + "ddl : " + getddls();
				if (getVCrit() != null)
					rep = rep + "  -  ";
				else
					rep = rep + "\n";
			}
			if (getVCrit() != null) {
				rep = rep + "vCrit = " + getVCrit().floatValue();
				if (getVObs() != null)
					rep = rep + "  -  ";
				else
					rep = rep + "\n";
			}
			if (getVObs() != null)
				rep = rep + "vObs = " + getVObs().floatValue() + "\n";
		}
		if(getCoefCorrel() != null){
			String pm="";
			// Only a positive intercept gets an explicit "+", since a negative one prints its own
			// minus sign.
			if(bReg>0)
				pm="+";		
			rep = rep+"r = "+rReg.floatValue()+" (r² = "+(rReg.floatValue()*rReg.floatValue())+")\n";
			rep = rep+"droite d'équation y = "+aReg.floatValue()+"x "+pm+""+bReg.floatValue()+"\n";
		}
		if(getICString()!=null)
			rep = rep+getICString();
		if(getPVal() != null)
			rep = rep + d +"pVal = "+getStringPVal()+"\n";
		if(isDetaille){
			// Nested condition summaries are always short.
			isDetaille = false;
			if(getConditions() != null){
				rep = rep +"\nConditions :\n------------\n";
				for(int i = 0; i < getConditions().size(); i++)
					rep = rep + d + getConditions().get(i).getStringResume(decalage+1,isDetaille) +"\n";
				if(isAllConditionsOk())
					rep = rep +"Toutes les conditions sont validées\n";
				else {
					rep = rep + getAlternative()+"\n";
				}
			}
			// A failure here is shown in a dialog instead of stopping the report.
			try{
				if(isDonneeAberrante())
					rep +="\n"+donneeAberrante;
				if(testPostHoc() != null){
					rep = rep + "\nPostHoc :\n---------\n";
					rep = rep + d +this.getStringTestPostHoc()+"\n"; 
				}
			}catch(Exception e){Utils.PopDialog(e.getMessage());}
		}
		
		return rep;
	}
	
	@Override
	public ArrayList<Test> getConditions() {
		if (conditions == null) {
			conditions = new ArrayList<Test>();
			Test t;
			for(int i=0;i<getData().size();i++){
				t = getTestNormalite();
				for(int j=0;j<getData().get(i).size();j++)
					t.getData().get(0).add(getData().get(i).get(j));
				conditions.add(t);
			}
		}
		return conditions;
	}

	@Override
	public boolean isProportion() {
		return false;
	}

	@Override
	public boolean isCorrelation() {
		return true;
	}

	@Override
	public void calculerVObs() {
		// Sample 0 supplies x and sample 1 supplies y.
		SimpleRegression s = new SimpleRegression();
			for(int i=0;i<getData().get(0).size();i++)
				s.addData(getData().get(0).get(i), getData().get(1).get(i));
		double b = s.getIntercept();
		double sb = s.getInterceptStdErr();
		// t = |b − b0| / se(b): b = 3, b0 = 1 and se = 0.8 give 2.5, never negative.
		vObs = Math.abs(b-getR0())/sb;
		
	}

	@Override
	public String getNom() {
		String uni;
		if(isUnilateral())
			uni="(unilatéral)";
		else
			uni="(bilatéral)";
		return NOM+" "+uni;
	}
	
	@Override
	public Double getVCrit() {
		if(table==null)
			table = new TableStudent();
		// Degrees of freedom are the number of pairs minus 2, so 12 pairs give 10.
		return table.getVCrit(getAlpha(), getData().get(0).size()
				.doubleValue() - 2., isUnilateral());
	}

	@Override
	public Double getPVal() {
		if(table==null)
			table = new TableStudent();
		return table.getPVal(getVObs(),getData().get(0).size()
				.doubleValue() - 2., isUnilateral());
	}

	@Override
	public String getNomTable() {
		if(table==null)
			table = new TableStudent();
		return getTable().toString();
	}

	@Override
	public Boolean isUnilateral() {
		if(isUnilateral==null)
			isUnilateral = false;
		return isUnilateral;
	}

	@Override
	public Double getCoefCorrel() {
		// Refits on every call and returns the intercept, not r; ICa is the half-width of the (1 −
		// alpha) slope confidence interval.
		SimpleRegression s = new SimpleRegression();
			for(int i=0;i<getData().get(0).size();i++)
				s.addData(getData().get(0).get(i), getData().get(1).get(i));
		ICa = s.getSlopeConfidenceInterval(getAlpha());
		rReg = s.getR();
		bReg = s.getIntercept();
		aReg = s.getSlope();
		return bReg;
	}

	@Override
	public String getCoefCorrelName() {
		return "O.orig. b =";
	}

	@Override
	public String getR0Name() {
		return "O.orig. b0 =";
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
		// The same Cook's distance check as in the multiple regression test, run over a copy of
		// both samples.
		TestCookDistance t = new TestCookDistance(cas.getNbEchant(),cas);
		for(int i=0;i<getData().size();i++)
			for(int j=0;j<getData().get(i).size();j++)
				t.getData().get(i).add(getData().get(i).get(j));
		if(t.isRejetH0()){
			// The Cook test's getCoefCorrel value is read as a 1-based measurement number.
			int index = t.getCoefCorrel().intValue()-1;
			String vector = ""+t.getData().get(0).get(index); 
			for(int i=1;i<getData().size();i++)
				vector = vector+" ; "+t.getData().get(i).get(index);
			return "valeur aberrante détectée (test de la distance de Cook), mesure n°"+(index+1)+" : ( "+vector+" )";
		}
		return null;
	}

}
