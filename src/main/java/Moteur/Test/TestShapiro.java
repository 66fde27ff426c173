package Moteur.Test;

import Moteur.CasGlobal;
import Moteur.Echantillon;

import java.util.ArrayList;

import org.apache.commons.math3.distribution.NormalDistribution;

import static java.lang.Math.exp;
import static java.lang.Math.log;
import static java.lang.Math.pow;
import static java.lang.Math.sqrt;

/**
 * <b>Test d'adéquation à une loi Normal : de Shapiro-Wilk</b>
 * <br><br>
 * <p>
 *     Permet d'évaluer si un échantillon suit une distribution normale.
 * </p>
 * <p>
 *     <b>INFORMATIONS :</b><br>
 *     <ul>
 *         <li>
 *             <b>Independant :</b> oui
 *         </li>
 *         <li>
 *             <b>Proportion :</b> non
 *         </li>
 *         <li>
 *             <b>unilatéral :</b> non
 *         </li>
 *         <li>
 *             <b>type de variables :</b> une variable quantitative
 *         </li>
 *         <li>
 *             <b>satisfait les conditions :</b> toujours
 *         </li>
 *         <li>
 *             <b>nom du test :</b> test de Shapiro-Wilk d'adéquation à une loi normale
 *         </li>
 *         <li>
 *             <b>nom de la table :</b> Fortran Algorithm AS R94 (Royston, 1995)
 *         </li>
 *     </ul>
 * </p>
 * <p>
 *     <b>DESCRIPTION :</b> <br>
 *     <br><br>
 *     Soit X une variable aléatoire.
 *     On teste si X suit une loi normal.
 * </p>
 * <p>
 *     <b>CONDITIONS :</b> <br>
 *     <br><br>
 *     Ce test ne possèe pas de conditions.
 * </p>
 * <p>
 *     <b>RESTRICTIONS :</b> <br>
 *     <br><br>
 *     Ce test doit possèder exactement 1 échantillon.
 * </p>
 * <br><br>
 * Notes de programmation:<br>
 * <ul>
 *     <li>Référence : algorithm AS R94, Applied Statistics</li>
 *     <li>Table contient juste le nom et la citation de la référence</li>
 * </ul>
 */

public class TestShapiro extends Test {

    private double pVal;
    
    private static final String NOM = "test de Shapiro-Wilk d'adéquation à une loi normale";
    private static final String NOM_TABLE = "Fortran Algorithm AS R94 (Royston, 1995)";

    public TestShapiro(CasGlobal c) {
        super(1, c);
    }

    @Override
    public ArrayList<Test> getConditions() {
        return null;
    }

    @Override
    public boolean isProportion() {
        return false;
    }

    /**
     * W = (Σ a·(x(i) - x(N-1-i)))² / Σ (x - mean)², taken over the sorted values. The differences
     * are low minus high and therefore negative, but squaring removes the sign. An odd N leaves
     * the middle value out of the numerator. Constant data makes den zero.
     */
    @Override
    public void calculerVObs() {
        double[] coef = calculerCoefficients();
        vObs = 0.0;
        int N = getData().get(0).size();
        double num = 0.0, den = 0.0;
        
        double xi, moy;
        moy = getData().get(0).getMoyenne();

        for(int i=0; i<N/2; i++){
            xi = sortData(0)[i]-sortData(0)[N-1-i];
            num += coef[N-1-i] * xi;
        }

        for(int i=0; i<N; i++){
            xi = sortData(0)[i];
            den += (xi-moy)*(xi-moy);
        }

        vObs = num*num/den;
    }


    @Override
    public String getNom() {
        return NOM;
    }

    @Override
    public Double getVCrit() {
        return null;
    }


    @Override
    public Double getPVal() {
        // vObs is computed on demand, while the p-value is recomputed on every call.
        if(vObs == null) calculerVObs();
        pVal = calculerPValShapiro(vObs);
        return pVal;
    }
    
    /**
     * There are three regimes: N = 3; N from 4 to 11, using polynomials in N; and N of 12 or more,
     * using polynomials in log N. In the last two, m is a polynomial and s is the exponential of
     * one. pw is then the upper normal tail of (y - m)/s, with y = log(1 - W).
     */
    private double calculerPValShapiro(double val){

        int N = getData().get(0).size();
        double pw = 0.0;
        // 6 / pi
        double pi6 = 1.909859317102744;
        double[] G = {-2.273, 0.459}, c3 = {0.544,-0.39978,0.025054,-0.0006714},
                c4 = {1.3822,-0.77857,0.062767,-0.0020322}, c5 = {-1.5861,-0.31082,-0.083751,0.0038915},
                c6 = {-0.4803, -0.082676, 0.0030302};
        double stqr = Math.asin(sqrt(0.75));
        double y = log(1.0-val);
        double xx = log(N);
        double m = 0.0;
        double s = 1.0;
        double gma;

        if(N==3) {
    		pw = pi6*(Math.asin(Math.sqrt(val)) - stqr);
    		
    		// Clamped so the p-value never drops below 0.
    		if(pw < 0)
    			pw = 0;
    	}
    	else if(N<=11){
    		// gma = 0.459·N - 2.273, e.g. 2.317 for N = 10. When y is above gma, the log below
    		// would have a non-positive argument, so the p-value is set to 1e-19 instead.
    		gma = ((G[1]*N) + (G[0]*1));
    		if(y > gma)
    			pw = 1e-19;
    		else{
    			y = -log(gma-y);
    			
    			m = c3[3]*N*N*N + c3[2]*N*N + c3[1]*N + c3[0];
    			s = exp(c4[3]*N*N*N + c4[2]*N*N + c4[1]*N + c4[0]);
    			
    			NormalDistribution nDist = new NormalDistribution();
    			pw = 1.0 - (nDist.cumulativeProbability((y-m)/s));
    		}
    	}
    	else{
    		m = c5[3]*xx*xx*xx + c5[2]*xx*xx + c5[1]*xx + c5[0];
    		s = exp(c6[2]*xx*xx + c6[1]*xx + c6[0]);
    		
    		NormalDistribution nDist = new NormalDistribution();
			pw = 1.0 - nDist.cumulativeProbability((y-m)/s);
        }
    	
    	return pw;
    	
    }

    @Override
    public String getNomTable() {
        return NOM_TABLE;
    }

    @Override
    public Boolean isUnilateral() {
        return false;
    }

    /**
     * The weights are antisymmetric: w[0] = -w[N-1] and, from N = 6 on, w[1] = -w[N-2]. At least 3
     * values are needed.
     */
    private double[] calculerCoefficients(){
        Integer N = getData().get(0).size();
        double[] w = new double[N];
        
      	if(N == 3){
    		w[0] = sqrt(0.5);
    		w[1] = 0.0;
    		w[2] = -sqrt(0.5);
    	}
    	else{
    		double[] m = new double[N];
    		double sumMcarre = 0.0;
    		NormalDistribution nDist = new NormalDistribution();
    		
    		for(Integer n=0; n<N; n++){
    			// This is the normal score for rank n+1 at (n + 0.625)/(N + 0.25). For example, n
    			// = 0 and N = 5 give 0.625/5.25 ≈ 0.119.
    			m[n] = nDist.inverseCumulativeProbability((n+0.625)/(N+0.25));
    			sumMcarre += m[n]*m[n];
    		}
    		
    		double cN = m[N-1]/sqrt(sumMcarre);
    		double cN_1 = m[N-2]/sqrt(sumMcarre);
    		double[] p1 = {-2.706056, 4.434685, -2.07119, -0.147981, 0.221157, cN};
    		double[] p2 = {-3.582633, 5.682633, -1.752461, -0.293762, 0.042981, cN_1};
    		
    		double u = 1.0/sqrt(N);
    		w[N-1] = 0;
    		
    		// The outer weight is a degree-5 polynomial in u = 1/sqrt(N), with cN as its constant
    		// term.
    		for(int k = 0; k<6; k++){
    			w[N-1] += p1[k] * pow(u, 5-k);
    		}
    		
    		w[0] = -w[N-1];
    		
    		// Below 6 values, only the outer pair comes from the polynomial. The inner weights are
    		// the normal scores rescaled by phi, which leaves the outer pair out of both sums.
    		if(N < 6){
    			double phi = (sumMcarre - 2.0*m[N-1]*m[N-1])/(1.0 - 2.0*w[N-1]*w[N-1]);
    			for(int k=1; k<N-1; k++)
    				w[k] = m[k]/sqrt(phi);
    		}
    		else{
    			
    			w[N-2] = 0.0;
    			
    			for(int k = 0; k<6; k++){
        			w[N-2] += p2[k] * pow(u, 5-k);
        		}
    			
    			w[1] = -w[N-2];
    			double phi = (sumMcarre - 2.0*m[N-1]*m[N-1] - 2.0*m[N-2]*m[N-2])/(1.0 - 2.0*w[N-1]*w[N-1] - 2.0*w[N-2]*w[N-2]);
    			
    			// The inner weights skip both outer pairs, which were fixed above.
    			for(int k=2; k<N-2; k++)
    				w[k] = m[k]/sqrt(phi);
    		}
    	}
        
        return w;
    	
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
        return CasGlobal.TestType.adequation;
    }


}
