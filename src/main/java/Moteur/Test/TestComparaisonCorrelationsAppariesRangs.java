/*
 * Computes Spearman correlations between every pair of paired samples into a symmetric matrix,
 * then derives the observed statistic for one of two cases chosen by the isIndependant flag. The
 * flag also selects which branch builds the name. calculerVObs must run before getICString,
 * because the matrix is only filled there. The observed value is compared against the Student
 * table with n-3 degrees of freedom, where n is the size of the first sample. The single condition
 * checks that this size reaches 20.
 */
package Moteur.Test;

import Moteur.CasGlobal;
import Moteur.Echantillon;
import Moteur.Table.TableStudent;

import java.util.ArrayList;

import org.apache.commons.math3.stat.correlation.SpearmansCorrelation;

/**
 * Classe représentant le test de comparaison de deux corrélations (de Spearman) entre échantillons appariés <br />
 * Cas n°1 : l'un des échantillons est associé aux deux autres échantillons (r_12 = r_13) <br />
 * Cas n°2 : deux couples d'échantillons appariés sont comparés (r_12 = r_34)
 * */
public class TestComparaisonCorrelationsAppariesRangs extends Test
{

	private static final String NOM1 = "test de comparaison de 2 corrélations (de Spearman) pour";
	private static final String NOM2 = "échantillons ";
	/**
	 * True selects the four-sample case comparing r_12 with r_34; false selects the three-sample
	 * case comparing r_12 with r_13.
	 */
	private final Boolean isIndependant;
	/**
	 * Entries stay null until calculerMatriceCorrelation runs, so reading them earlier throws a
	 * NullPointerException when unboxed.
	 */
	private final Double[][] matriceCorrelation;

	/**
	 * @param nbEchantillons le nombre d'échantillons
	 * @param c le cas associé
	 * @param isIndependant vrai pour le cas n°2 (r_12 = r_34), faux pour le cas n°1 (r_12 = r_13)
	 * */
	public TestComparaisonCorrelationsAppariesRangs(int nbEchantillons, CasGlobal c, Boolean isIndependant)
	{
		super(nbEchantillons, c);
		matriceCorrelation = new Double[nbEchantillons][nbEchantillons];
		this.isIndependant = isIndependant;
	}

	@Override
	public String getNomTable() 
	{
		if (table == null)
			table = new TableStudent();
		return getTable().toString();
	}


	@Override
	public String getICString()
	{
		String rep = "";

		// Every sample is assumed to have the size of the first one.
		double n = getData().get(0).size().intValue();
		for (int i=0 ; i<getData().size()-1 ; i++)
		{
			for (int j=i+1 ; j<getData().size() ; j++)
			{
				double r = matriceCorrelation[i][j];
				// Fisher z of r; for example r = 0.5 gives 0.5*ln(3) ≈ 0.549.
				double z = 0.5*Math.log((1+r)/(1-r));
				// The interval uses a Student quantile with n-2 degrees of freedom and a standard
				// error of 1/sqrt(n-3), e.g. about 0.2236 for n = 23.
				double t = new TableStudent().getVCrit(getAlpha(), n-2, isUnilateral());
				double s = 1/Math.sqrt(n-3);
				double z1 = z-t*s;
				double z2 = z+t*s;
				rep += "Intervalle de confiance du coefficient rho" + (i+1) + "" + (j+1) + " (seuil alpha = "+100*getAlpha().floatValue()+"%) : [";
				// The bounds are mapped back to the correlation scale by the inverse Fisher
				// transform, tanh.
				float Binf = Double.valueOf((Math.exp(2.0*z1)-1)/(Math.exp(2.0*z1)+1)).floatValue();
				rep+=""+Binf+";";
				float Bsup = Double.valueOf((Math.exp(2.0*z2)-1)/(Math.exp(2.0*z2)+1)).floatValue();
				rep+=""+Bsup+"]\n";
			}
		}
		return rep;
	}

	/** Calcule la matrice des corrélations à partir des échantillons associés dans les données */
	private void calculerMatriceCorrelation()
	{
		for (int i=0 ; i<getData().size()-1 ; i++)
		{
			for (int j=i+1 ; j<getData().size() ; j++)
			{
				SpearmansCorrelation s = new SpearmansCorrelation();
				double rho = s.correlation(getData().get(i).getEchantillonVector(), getData().get(j).getEchantillonVector());
				// Only the upper triangle is computed and mirrored, so each pair is correlated
				// once.
				matriceCorrelation[i][j] = rho; matriceCorrelation[j][i] = rho;
			}
		}
		for (int i=0 ; i<getData().size() ; i++)
		{
			matriceCorrelation[i][i]=1.0;
		}
	}

	@Override
	public void calculerVObs()
	{
		if (table == null)
			table = new TableStudent();
		calculerMatriceCorrelation();

		if (isIndependant())
		{
			// This branch reads indices 0 to 3, so at least four samples are required.
			double r_12 = matriceCorrelation[0][1];
			double r_13 = matriceCorrelation[0][2];
			double r_14 = matriceCorrelation[0][3];
			double r_23 = matriceCorrelation[1][2];
			double r_24 = matriceCorrelation[1][3];
			double r_34 = matriceCorrelation[2][3];
			double n = getData().get(0).size().doubleValue();
			double z_12 = fTransform(r_12);
			double z_34 = fTransform(r_34);
			double A = Math.abs(z_12-z_34);
			// The mean of the two compared correlations is used in phi.
			double r = (r_12+r_34)/2.0;
			double phi = 0.5*((r_13-r_23*r)*(r_24-r_23*r) + (r_14-r_13*r)*(r_23-r_13*r) + (r_13-r_14*r)*(r_24-r_14*r)
					+ (r_14-r_24*r)*(r_23-r_24*r));
			// s is phi divided by (1-r²)²; the statistic is |z_12-z_34|·sqrt((n-3)/(2-2s)).
			double s = phi/(1-r*r)/(1-r*r);
			vObs = A*Math.sqrt((n-3)/(2-2*s));
		}
		else
		{
			// Sample 0 is the one shared by both compared correlations, so three samples are
			// needed.
			double r_xy = matriceCorrelation[0][1];
			double r_xz = matriceCorrelation[0][2];
			double r_yz = matriceCorrelation[1][2];
			double n = getData().get(0).size();
			double A = Math.abs(r_xy - r_xz);
			double B = (n-1)*(1+r_yz);
			// R is the determinant of the 3x3 correlation matrix of the three samples.
			double R = 1.0-r_xy*r_xy-r_xz*r_xz-r_yz*r_yz+2.0*r_xy*r_xz*r_yz;
			double r = (r_xy+r_xz)/2;
			double C = (1-r_yz)*(1-r_yz)*(1-r_yz);
			vObs = A*Math.sqrt(B/(2.0*(n-1.0)/(n-3.0)*R + r*r*C));
		}
	}

	/** Effectue la transformation de Fisher sur x */
	private double fTransform(double x)
	{
		return 0.5*Math.log((1+x)/(1-x));
	}
	/** Effectue la transformation inverse de Fisher sur z */
	@SuppressWarnings("unused")
	private double fTransformInverse(double z)
	{
		return (Math.exp(2.0*z)-1.0)/(Math.exp(2.0*z)+1.0);
	}

	@Override
	public String getNom()
	{
		String n;
		if (isIndependant())
		{
			n = NOM1+" 2x" + getData().size()/2 + " " + NOM2;
			n += "appariés (cas n°2 : r_12 = r_34)";
		}
		else
		{
			n = NOM1 + " " + getData().size() + " "+NOM2;
			n += "appariés (cas n°1 : r_12 = r_13)";
		}
		return n;
	}

	@Override
	public Double getVCrit()
	{
		if (table == null)
			table = new TableStudent();
		// The critical value uses n-3 degrees of freedom, whereas the interval in getICString uses
		// n-2.
		return table.getVCrit(getAlpha(), (double)getData().get(0).size()-3, isUnilateral());
	}

	@Override
	public Double getPVal()
	{
		if (table == null)
			table = new TableStudent();
		return table.getPVal(getVObs(), (double)getData().get(0).size()-3, isUnilateral());
	}

	@Override
	public Boolean isUnilateral() 
	{
		return false;
	}

	@Override
	public ArrayList<Test> getConditions()
	{
		if (conditions == null)
		{
			conditions = new ArrayList<Test>();
			// The size test is fed one placeholder 1.0 per observation, so its sample size equals
			// that of the first sample.
			Test t = new TestTailleEchantillonGrand(20, cas);
			for (int j=0 ; j < getData().get(0).size() ; j++)
			{
				t.getData().get(0).add(1.0);
			}
			conditions.add(t);
		}
		return conditions;
	}

	@Override
	/**
	 * @return renvoie un message lorsque les conditions ne sont pas vérifiées (False à la condition) 
	 */
	public String getAlternative()
	{
		return "la taille d'au moins l'un des échantillons n'est pas suffisante (n < 20) par rapport aux approximations utilisées dans les calculs";
	}

	@Override
	public boolean isProportion()
	{
		return false;
	}
	
	@Override
	public Boolean isIndependant()
	{
		return isIndependant;
	}
	@Override
	public CasGlobal.VarType getVarType() 
	{
		return CasGlobal.VarType.quantitatif;
	}
	@Override
	public CasGlobal.TestType getTestType() 
	{
		return CasGlobal.TestType.correlation;
	}
}
