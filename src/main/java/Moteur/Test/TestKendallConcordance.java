/*
 * Computes Kendall's coefficient of concordance W for several samples that rank the same set of
 * items, and tests it with a chi-square on items minus one degrees of freedom. calculerVObs ranks
 * each sample on its own, sums the ranks per item, and stores both W and vObs = m(k-1)W.
 * getCoefCorrel derives a mean rank correlation from W, running calculerVObs first if needed.
 * testPostHoc returns pairwise Kendall tau values with a partial-correlation style correction,
 * followed by the plain tau matrix.
 */
package Moteur.Test;

import Moteur.CasGlobal;
import Moteur.Table.TableChiCarre;

import java.util.ArrayList;

import org.apache.commons.math3.stat.correlation.KendallsCorrelation;
import org.apache.commons.math3.stat.ranking.NaturalRanking;

/**
 * Cette classe permet de réaliser un test de concordance
 * du W de Kendall avec la distribution du Chi carré, pour n échantillons
 */
public class TestKendallConcordance extends Test
{
	private static final String NOM = "Test de concordance du W de Kendall";
	private Double W;
	
	public TestKendallConcordance(int nbEchantillons, CasGlobal c)
	{
		super(nbEchantillons, c);
	}
	
	public ArrayList<Test> getConditions()
	{
		if(conditions == null)
		{
			conditions = new ArrayList<Test>();
			for(int i = 0; i < getData().size(); i++)
			{
				Test n = new TestTailleEchantillonGrand(8, cas);
				for(int j = 0; j < getData().get(i).size(); j++)
				{
					n.getData().get(0).add(getData().get(i).get(j));
				}
				conditions.add(n);
			}
		}
		
		return conditions;
	}
	
	public boolean isProportion()
	{
		return false;
	}
	
	public Double getCoefCorrel()
	{
		if(vObs == null)
		{
			calculerVObs();
		}
		// r = (mW - 1)/(m - 1), with m taken from cas. In the example in calculerVObs, W = 1 gives
		// r = 1. This needs m above 1.
		return ((cas.getNbEchant()*W-1.0)/(cas.getNbEchant()-1));
	}
	
	public void calculerVObs()
	{
		// k is the number of items (values per sample, read from the first sample) and m is the
		// number of samples. Every sample must hold k values, since r[j][i] is read for all i < k.
		double k = getData().get(0).size();
		double m = getData().size();
		NaturalRanking ranking = new NaturalRanking();
		double[][] r = new double[(int)m][(int)k];
		double[] rSum = new double[(int)k];
		double rSumSq = 0.0;
		
		for(int i = 0; i < m; i++)
		{
			r[i] = ranking.rank(getData().get(i).getEchantillonVector());
		}
		
		for(int i = 0; i < k; i++)
		{
			rSum[i] = 0.0;
			for(int j = 0; j < m; j++)
			{
				rSum[i] += r[j][i];
			}
			rSumSq += rSum[i]*rSum[i];
		}		
		
		// W = 12ΣR²/(m²k(k²-1)) - 3(k+1)/(k-1). Example: 2 samples that both rank 3 items 1, 2, 3
		// give rank sums 2, 4, 6 and ΣR² = 56, so W = 672/96 - 6 = 1 and vObs = 2·2·1 = 4.
		W = 12.0*rSumSq/m/m/k/(k*k-1.0) - 3.0*(k+1.0)/(k-1.0);
		vObs =  m*(k-1.0)*W;
	}
		
	public String getNom()
	{	
		return (NOM);
	}
	
	public Double getVCrit()
	{
		if(table == null)
		{
			table = new TableChiCarre();
		}
		return table.getVCrit(getAlpha(), getddl(), isUnilateral());
	}	
	
	public Double getPVal()
	{
		if(table == null)
		{
			table = new TableChiCarre();
		}
		return table.getPVal(getVObs(), getddl(), isUnilateral());
	}
	
	protected Double[] getddl()
	{
		double I = getData().get(0).size();
		Double[] ddl = new Double[2];
		// Degrees of freedom are k - 1, from the first sample's size; the second slot stays null.
		ddl[0] = I - 1.0;
		
		return ddl;
	}

	public String getNomTable()
	{
		if(table == null)
		{
			table = new TableChiCarre();
		}
		return getTable().toString();
	}
	
	public Boolean isIndependant()
	{
		return true;
	}
	
	public CasGlobal.VarType getVarType()
	{
		return CasGlobal.VarType.ordinal;
	}
	
	public CasGlobal.TestType getTestType()
	{
		return CasGlobal.TestType.correlation;
	}
	
	public Boolean isUnilateral()
	{
		if(isUnilateral == null)
		{
			isUnilateral = false;
		}
		return isUnilateral;
	}
	
	public boolean isCorrelation()
	{
		return true;
	}
	
	public String getCoefCorrelName()
	{
		return "Coef.de concordance r =";
	}
	
	@Override
	public String testPostHocNom()
	{
		return "Coefficients tau de Kendall de correlation partielle et matrice de correlation";
	}
	
	@Override
	public Double[][] testPostHoc()
	{
		int nE = getData().size();
		double[][] x = new double[nE][];
		for(int i = 0; i < x.length; i++)
		{
			x[i] = getData().get(i).getEchantillonVector();
		}
		
		// Matrice des observations (une colonne par échantillon)
		double[][] matrix = new double[x[0].length][x.length];
		for(int i = 0; i < x[0].length; i++)
		{
			for(int j = 0; j < x.length; j++)
			{
				matrix[i][j] = x[j][i];
			}
		}
		
		// Rows are observations and columns are samples, so the resulting tau matrix is nE by nE.
		KendallsCorrelation k = new KendallsCorrelation(matrix);
		matrix = k.getCorrelationMatrix().getData();
		
		// Calcul des coef obs et test de la correlation partielle
		Double[][] Robs = new Double[nE*2][nE];
		double Rmult;
		double Rdiv;
		for(int i=0; i<nE;i++)
		{
			for(int j=i+1; j<nE;j++)
			{
				Robs[i][j] = matrix[i][j];
				Rmult = 0.;
				// With exactly two samples, Rmult stays 0 and Rdiv stays 1, so the entry is the
				// plain tau. Otherwise the coefficients of every other pair are multiplied into
				// Rmult, and their 1 - tau² values into Rdiv.
				if(nE>2)
					Rmult = 1.;
				Rdiv = 1.;
				for(int l=0; l<nE;l++)
				{
					for(int m=l+1; m<nE;m++)
				    {
						if(!(i==l&&j==m))
						{
							Rmult = Rmult*matrix[l][m];
							Rdiv = Rdiv*(1.-matrix[l][m]*matrix[l][m]);
						}
				    }
				}
				Robs[i][j] = Robs[i][j] - Rmult;
				Robs[i][j] = Robs[i][j]/Math.sqrt(Rdiv);
			}
		}
		
		// Copie de la matrice de corrélation
		for(int i=nE; i<2*nE; i++)
		{
			for(int j=0; j<nE;j++)
			{
				Robs[i][j] = matrix[i-nE][j];
			}
		}
		
		
		return Robs;
	}
}
