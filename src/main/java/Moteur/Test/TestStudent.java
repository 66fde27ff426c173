/*
 * Runs Student's t test in one of three forms fixed by the constructor: a one-sample mean against
 * a known mean (optionally with a known standard deviation), two independent samples, or two
 * paired samples. The flags isConformite and isIndependant steer every step: calculerVObs stores
 * |t| in vObs; getddl, getVCrit and getPVal use n-1 or n1+n2-2 degrees of freedom; and
 * getICString, getCoefCorrel and getStringResume build the report. A TableStudent is created
 * lazily by whichever method needs it first, and getConditions caches the normality and variance
 * checks.
 */
package Moteur.Test;

import Moteur.CasGlobal;
import Moteur.Echantillon;
import Moteur.Table.TableStudent;
import Moteur.Utils;

import java.util.ArrayList;

public class TestStudent extends Test
{
	private static final String NOM_C = "test de Student de conformité d'une moyenne";
	private static final String NOM_I = "test de Student de comparaison de moyennes pour échantillons indépendants";
	private static final String NOM_A = "test de Student de comparaison de moyennes pour échantillons appariés";
	
	/**
	 * Two-sample form: independant picks independent versus paired comparison, and no known mean
	 * is kept.
	 */
	public TestStudent(boolean independant, CasGlobal c) 
	{
		super(2,c);
		m0 = null;
		isIndependant = independant;
		isConformite = false;
	}
	
	public TestStudent(double moyenneConnue, CasGlobal c) 
	{
		super(1,c);
		m0 = moyenneConnue;
		sigma0 = null;
		isIndependant = false;
		isConformite = true;
	}
	
	public TestStudent(double moyenneConnue, double ecartTypeConnu, CasGlobal c) 
	{
		super(1,c);
		m0 = moyenneConnue;
		sigma0 = ecartTypeConnu;
		isIndependant = false;
		isConformite = true;
	}
	
	
	
	
	@Override
	public String getCoefCorrelName() 
	{
		return "eta² = ";
	}
	

	/**
	 * Computes eta² as t²/(t²+ddl) from the stored vObs, so calculerVObs must have run first. ddl
	 * is n-1 for the paired and conformity forms and n1+n2-2 for independent samples; e.g. t=2
	 * with n=10 gives 4/(4+9) ≈ 0.31.
	 */
	@Override
	public Double getCoefCorrel()
	{
		if (!isIndependant)
			return vObs*vObs/(vObs*vObs+getData().get(0).size()-1);
		else
			return vObs*vObs/(vObs*vObs+getData().get(0).size()+getData().get(1).size()-2);
	}
	
	
	/**
	 * Each interval is mean ± vCrit·s/√(n-1), with s from getEcartType and vCrit from getVCrit at
	 * the current alpha, so its degrees of freedom follow the same form flags.
	 */
	@Override
	public String getICString()
	{
		String rep = "";
		
		if (isConformite)
		{
			float mu = getData().get(0).getMoyenne().floatValue();
			float sigma = getData().get(0).getEcartType().floatValue();
			float racN = Double.valueOf(Math.sqrt(getData().get(0).size() - 1)).floatValue();
		
			rep += "Moyenne = "+mu+" ; écart-type = "+sigma+" ; taille de l'échantillon = "+getData().get(0).size()+"\n";
		
			float zAlpha = getVCrit().floatValue();
	
			rep += "Intervalle de confiance de la moyenne de l'échantillon (seuil alpha = "+(getAlpha().floatValue()*100)+"%) : [";
			float Binf = mu - zAlpha*sigma/racN;
			rep += Binf + ";";
			float Bsup = mu + zAlpha*sigma/racN;
			rep += Bsup + "]\n";
		}
		else if (isIndependant)
		{
			float mu1 = getData().get(0).getMoyenne().floatValue();
			float sigma1 = getData().get(0).getEcartType().floatValue();
			float N1 = getData().get(0).size().floatValue();
			float racN1 = Double.valueOf(Math.sqrt(N1 - 1)).floatValue();
			
			rep += "Echantillon 1 : moyenne = "+mu1+" ; écart-type = "+sigma1+" ; taille = "+N1+"\n";
		
			float zAlpha = getVCrit().floatValue();
	
			rep += "Intervalle de confiance de la moyenne de l'échantillon 1 (seuil alpha = "+(getAlpha().floatValue()*100)+"%) : [";
			float Binf = mu1 - zAlpha*sigma1/racN1;
			rep += Binf + ";";
			float Bsup = mu1 + zAlpha*sigma1/racN1;
			rep += Bsup + "]\n";
			
			float mu2 = getData().get(1).getMoyenne().floatValue();
			float sigma2 = getData().get(1).getEcartType().floatValue();
			float N2 = getData().get(1).size().floatValue();
			float racN2 = Double.valueOf(Math.sqrt(N2 - 1)).floatValue();
			
			rep += "Echantillon 2 : moyenne = "+mu2+" ; écart-type = "+sigma2+" ; taille = "+N2+"\n";
			
			rep += "Intervalle de confiance de la moyenne de l'échantillon 2 (seuil alpha = "+(getAlpha().floatValue()*100)+"%) : [";
			Binf = mu2 - zAlpha*sigma2/racN2;
			rep += Binf + ";";
			Bsup = mu2 + zAlpha*sigma2/racN2;
			rep += Bsup + "]\n";
			
			float mu = mu1 - mu2;
			// Pooled spread of the difference, √((N1·s1²+N2·s2²)/(N1+N2-2)·(1/N1+1/N2)), the same
			// term calculerVObs uses; it is not divided by √(n-1) again below.
			float sigma = Double.valueOf(Math.sqrt(((N1*sigma1*sigma1+N2*sigma2*sigma2)/((N1+N2-2))*(1/N1+1/N2)))).floatValue();
			rep += "Différence des 2 échantillons : moyenne = "+mu+"\n";
			
			rep += "Intervalle de confiance de la moyenne de la différence entre les 2 échantillons (seuil alpha = "+(getAlpha().floatValue()*100)+"%) : [";
			Binf = mu - zAlpha*sigma;
			rep += Binf + ";";
			Bsup = mu + zAlpha*sigma;
			rep += Bsup + "]\n";
		}
		else
		{
			
			// Paired form: the interval is built on the per-pair differences, put into a fresh
			// Echantillon so that class computes their mean and spread.
			Echantillon ech = new Echantillon();
			double[] data1 = getData().get(0).getEchantillonVector();
			rep += "Echantillon 1 : moyenne = "+getData().get(0).getMoyenne().floatValue()+" ; écart-type = "+getData().get(0).getEcartType().floatValue()+"\n";
			double[] data2 = getData().get(1).getEchantillonVector();
			rep += "Echantillon 2 : moyenne = "+getData().get(1).getMoyenne().floatValue()+" ; écart-type = "+getData().get(1).getEcartType().floatValue()+"\n";
			// Subtracts in place over sample 0's length, so sample 1 needs at least as many
			// values; both sample means are printed before this loop.
			for (int i=0; i<data1.length; i++)
				data1[i] -= data2[i];
			ech.setVectorData(data1);
			
			float mu = ech.getMoyenne().floatValue();
			float sigma = ech.getEcartType().floatValue();
			float racN = Double.valueOf(Math.sqrt(ech.size() - 1)).floatValue();
		
			rep += "Différence des 2 échantillons : moyenne = "+mu+" ; écart-type = "+sigma+" ; taille = "+getData().get(0).size()+"\n";
		
			float zAlpha = getVCrit().floatValue();
	
			rep += "Intervalle de confiance de la moyenne de la différence entre les 2 échantillons (seuil alpha = "+(getAlpha().floatValue()*100)+"%) : [";
			float Binf = mu - zAlpha*sigma/racN;
			rep += Binf + ";";
			float Bsup = mu + zAlpha*sigma/racN;
			rep += Bsup + "]\n";
		}
		
		return rep;
	}
	
	
	/**
	 * decalage sets the indentation of nested entries; isDetaille adds degrees of freedom,
	 * critical and observed values, conditions, outlier notes and post-hoc results.
	 */
	@Override
	public String getStringResume(int decalage, boolean isDetaille) 
	{
		String rep = "";
		
		String d = "";
		// For decalage 2 the prefix is " - "; at 0 there is no prefix.
		if (decalage>0)
		{
			for (int i=0; i<decalage-1; i++) d+= " ";
			d+="- ";
		}
		
		
		rep += d+getNom();
		if (getNomTable()!=null)
			rep += " ; "+getNomTable();
		rep += "\n";
		// Top-level titles are underlined with one dash per character of the title, newline
		// included.
		if (decalage==0)
		{
			int count=rep.length();
			for (int i=0; i<count; i++)
				rep += "-";
			rep+="\n";
		}
		if (isDetaille)
		{
			// ddl, vCrit and vObs share one line, joined by "  -  " only when a later value
			// follows, so the line ends after the last non-null one.
			if (getddls()!=null)
			{
				rep += d+"ddl : "+getddls();
				if (getVCrit()!=null)
					rep+="  -  ";
				else
					rep+="\n";
			}
			if (getVCrit()!=null)
			{
				rep += "vCrit = "+getVCrit().floatValue();
				if (getVObs()!=null)
					rep+="  -  ";
				else
					rep+="\n";
			}
			if (getVObs()!=null)
				rep += "vObs = "+getVObs().floatValue()+"\n";
		}
		
		if (getICString() != null)
			rep += getICString();
		
		if (getCoefCorrel()!=null)
			rep += getCoefCorrelName()+getStringCoefCorrel()+Test.getEtaCarreInterpretation(getCoefCorrel())+"\n";
		
		if (getPVal() != null)
			rep += d+"pVal = "+getStringPVal()+"\n";
		
		if (isDetaille)
		{
			// Conditions are printed with isDetaille false, so they skip their own details, conditions
			// and post-hoc sections.
			isDetaille = false;
			if (getConditions()!=null)
			{
				rep+="\n"+"Conditions :\n------------\n";
				for (int i=0; i<getConditions().size(); i++)
				{
					rep += d+getConditions().get(i).getStringResume(decalage+1,isDetaille)+"\n";
				}
				if (isAllConditionsOk())
					rep += "Toutes les conditions sont validées\n";
				else
					rep += getAlternative()+"\n";
			}
			// Errors from the outlier check or the post-hoc lookup are shown in a dialog, and the
			// report built so far is still returned.
			try
			{
				if (isDonneeAberrante())
					rep+="\n"+donneeAberrante;
				if (testPostHoc()!=null)
				{
					rep+="\n"+"PostHoc :\n---------\n";
					rep+=d+getStringTestPostHoc()+"\n";
				}
			}
			catch (Exception e)
			{
				Utils.PopDialog(e.getMessage());
			}
		}
		
		return rep;
	}
	
	@Override
	public String getNomTable() 
	{
		if (table == null)
			table = new TableStudent();
		return getTable().toString();
	}


	
	
	/**
	 * Known mean for the conformity form; calculerVObs subtracts it from the sample mean, so in
	 * that form it must be set before that call.
	 */
	public void setM0(Double moyenne)
	{
		m0 = moyenne;
	}
	private Double m0;
	private Double getM0()
	{
		return m0;
	}
	
	
	/**
	 * Optional known standard deviation; when null, getSigma falls back to sample 0's getDevStand.
	 */
	public void setSigma0(Double sigma)
	{
		sigma0 = sigma;
	}
	private Double sigma0;
	
	private Double getSigma()
	{
		if (sigma0 != null)
			return sigma0;
		return getData().get(0).getDevStand();
	}


	/**
	 * Only slot 0 is filled, and slot 1 stays null. Independent samples of 12 and 10 values give
	 * 20; every other form gives n-1.
	 */
	@Override
	protected Double[] getddl() 
	{
		Double[] ddl = new Double[2];
		if (isIndependant)
		{
			ddl[0] = (double) (getData().get(0).size()+getData().get(1).size()-2);
		}
		else
		{
			ddl[0] = (double) (getData().get(0).size()-1);
		}
		return ddl;
	}


	/**
	 * vObs is stored as an absolute value, so it is never negative.
	 */
	@Override
	public void calculerVObs() 
	{
		if (table == null)
			table = new TableStudent();
		
		if (!isConformite)
		{
			if(isIndependant)
			{
				double m12 = getData().get(0).getMoyenne() - getData().get(1).getMoyenne();
			
				double sigma1 = getData().get(0).getEcartType();
				double sigma2 = getData().get(1).getEcartType();
				double n1 = getData().get(0).size();
				double n2 = getData().get(1).size();
				// e.g. means 10 and 8, s1 = s2 = 2, n1 = n2 = 10: pooled variance 80/18 ≈ 4.44,
				// times 0.2 ≈ 0.889, square root ≈ 0.943, so t ≈ 2.12.
				vObs = Math.abs(m12/Math.sqrt((1/n1+1/n2)*((n1*sigma1*sigma1+n2*sigma2*sigma2)/((n1+n2-2)))));
			}
			else//pour des échantillons appariés
			{
				// The difference of the means equals the mean of the pairwise differences, so it
				// serves as the mean of di; the loop reads sample 1 at every index of sample 0.
				double m12 = getData().get(0).getMoyenne() - getData().get(1).getMoyenne();
				double n = getData().get(0).size();
				double somme = 0;
				for (int i=0; i<getData().get(0).size(); i++)
				{
					double di = getData().get(0).get(i) - getData().get(1).get(i);
					somme += (di-m12)*(di-m12);
				}
				// Divides the mean difference by √(Σ(di-mean)²/(n(n-1))), the standard error of
				// the differences.
				vObs = Math.abs(m12/Math.sqrt((somme/n/(n-1))));
			}
		}
		else
		{
			double m12 = getData().get(0).getMoyenne() - getM0();
		
			double n = getData().get(0).size();
			// e.g. a sample mean of 52, m0 = 50, n = 16 and sigma 4 give 2·4/4 = 2.
			vObs = Math.abs(m12*Math.sqrt(n)/getSigma());
		}
	}


	@Override
	public String getNom() 
	{
		String nom;
		if (!isConformite)
		{
			if(isIndependant)
				nom = NOM_I;
			else
				nom = NOM_A;
		}
		else
			nom = NOM_C;
		String uni;
		if (isUnilateral())
			uni = "(unilatéral)";
		else
			uni = "(bilatéral)";
		return nom + " " + uni;
	}


	/**
	 * A null setting becomes false on first read, so the test is two-sided unless set otherwise.
	 */
	@Override
	public Boolean isUnilateral() 
	{
		if (isUnilateral == null)
			isUnilateral = false;//on choisit par défaut le test bilatéral
		return isUnilateral;
	}


	@Override
	public Double getVCrit()
	{
		if (table == null)
			table = new TableStudent();
		if (isIndependant)
			return table.getVCrit(getAlpha(),(double) (getData().get(0).size()+getData().get(1).size()-2),isUnilateral());
		return table.getVCrit(getAlpha(), (double) (getData().get(0).size()-1), isUnilateral());	
	}


	/**
	 * Uses the same degrees of freedom and sidedness as getVCrit.
	 */
	@Override
	public Double getPVal()
	{
		if (table == null)
			table = new TableStudent();
		if (isIndependant)
			return table.getPVal(getVObs(), (double) (getData().get(0).size()+getData().get(1).size()-2), isUnilateral());
		return table.getPVal(getVObs(), (double)(getData().get(0).size()-1), isUnilateral());
	}


	@Override
	public ArrayList<Test> getConditions() 
	{
		// Built once and cached. The paired form uses one normality test fed with the paired
		// differences, read up to sample 0's size. Other forms use one normality test per sample, plus a
		// variance test when independent, with sample i going into slot i.
		if (conditions == null)			
		{
			conditions = new ArrayList<Test>();
			if ((!isConformite)&&(!isIndependant))
			{
				Test t = getTestNormalite();
				for (int j=0; j<getData().get(0).size(); j++)
					t.getData().get(0).add(getData().get(0).get(j) - getData().get(1).get(j));
				conditions.add(t);
			}
			else
			{
				
				for(int i=0; i<getData().size(); i++)
				{
					Test t = getTestNormalite();
					for (int j=0; j<getData().get(i).size(); j++)
					{
						t.getData().get(0).add(getData().get(i).get(j));
					}
					conditions.add(t);
				}
				
				if ((!isConformite)&&isIndependant)
				{
					Test f = getTestVariances();
					
					for(int i=0; i<getData().size(); i++)
					{
						for (int j=0; j<getData().get(i).size(); j++)
							f.getData().get(i).add(getData().get(i).get(j));
					}
					conditions.add(f);
				}
			}
		}
		return conditions;
	}


	@Override
	public boolean isProportion() 
	{
		return false;
	}


	@Override
	public String getInfo() 
	{
		// un seul échantillon : texte de conformité, comme TestWilcoxon
		return super.getInfo(data.size() == 1 ? null : isIndependant);
	}


	/**
	 * Advice shown by getStringResume when a condition fails. Conformity is checked first, so a
	 * one-sample test never gets the independent-samples text.
	 */
	@Override
	public String getAlternative() 
	{
		if (isConformite)
			return "Si la condition de normalité n'est pas vérifiée, il faut s'orienter vers un test de conformité non paramétrique pour variables qualitatives ordinales (Wilcoxon, Kolmogorov-Smirnov, test binomial)";
		if(isIndependant)
			return "Si seule la condition d'égalité des variances n'est pas validée, il faut s'orienter vers le test t de Welsh. Sinon, il faut s'orienter vers un test non-paramétrique pour variables qualitatives ordinales (U de Mann-Whitney, Kolmogorov-Smirnov, Kruskal-Wallis).";
		return "Si la condition de normalité n'est pas vérifiée, il faut s'orienter vers un test non paramétrique pour variables qualitatives ordinales (Wilcoxon, Friedman)";
	}

	
	

	/**
	 * Every constructor sets this, so unboxing it in the form checks never meets null; false
	 * covers both the paired and the conformity forms.
	 */
	private Boolean isIndependant;
	private boolean isConformite;


	@Override
	public Boolean isIndependant() 
	{
		return isIndependant;
	}
	@Override
	public CasGlobal.VarType getVarType() {
		return CasGlobal.VarType.quantitatif;
	}
	@Override
	public CasGlobal.TestType getTestType() {
		return CasGlobal.TestType.homogeneite;
	}
}
