/*
 * Noeud is one node of a question tree. An inner node loads its question and choice texts from
 * Langues and has one child slot per choice. A leaf has fils left null and carries test parameters
 * set through setInfosFeuille or setInfosFeuille2F. Callers move through the tree by storing the
 * chosen index in cordeReponse, then calling getQuestionSuivante to go down or
 * getQuestionPrecedente to go back. The fils array is created empty, so the caller must fill each
 * child slot.
 */
package Moteur.Wizard;

import Moteur.CasGlobal;
import Moteur.Langues.Langues;

import java.util.Arrays;

public class Noeud {
    
    /**
     * Tableau contenant les noeuds enfants.
     */
    public Noeud[] fils;
    /**
     * Réponse de l'utilisateur à la question du noeud dans l'arbre.
     */
    public Integer cordeReponse;
    
    /**
     * Parent du noeud dans l'arbre.
     */
    private final Noeud papa;
    private String questionDuNoeud = null;
    private String[] choix = null; //choix[i] correspond à la réponse associée à la corde i
    
    public String[] classNames = null;
    public Integer repetitions = null;
    public Integer echantillons = null;
    public Boolean isIndependant = null;
    public  CasGlobal.VarType varType = null;
    public CasGlobal.TestType testType = null;
    
    public Boolean isRepetitionSelonFacteurA = null;
    public Boolean isFacteurBaleatoire = null;
    public Boolean isFacteurAaleatoire = null;
    
    /**
     * A null questionDuNoeud makes the node a leaf, since fils stays null. Otherwise the choice
     * count is read from the key with ".nc" appended, and each choice from ".c1", ".c2" and so on.
     * For example, an ".nc" value of 3 reads keys .c1 to .c3 into choix[0] to choix[2].
     * Integer.valueOf throws NumberFormatException if the ".nc" text is not a number.
     */
    public Noeud(Noeud question,String questionDuNoeud,Langues.Section section) {
        papa = question;
        if(questionDuNoeud != null){
            this.questionDuNoeud = Langues.getInstance().getDescriptifTest(section,questionDuNoeud);
            int nbChoix = Integer.valueOf(Langues.getInstance().getDescriptifTest(section,questionDuNoeud + ".nc"));
            // Every child slot starts null, so getQuestionSuivante returns null for a choice whose
            // child has not been assigned.
            fils = new Noeud[nbChoix];
            choix = new String[nbChoix];
            for(int i = 0; i < nbChoix; i++){
                choix[i] = Langues.getInstance().getDescriptifTest(section, questionDuNoeud + ".c" + (i+1));
            }
        }
    }
    
    /**
     * This variant always builds an inner node. The choice count comes from the length of
     * sousQuestion, and each choice key is the question key, a dot and the sub-question name.
     */
    public Noeud(Noeud question,String questionDuNoeud,String[]  sousQuestion,Langues.Section section) {
        papa = question;
        this.questionDuNoeud = Langues.getInstance().getDescriptifTest(section,questionDuNoeud);
        int nbChoix = sousQuestion.length;
        fils = new Noeud[nbChoix];
        choix = new String[nbChoix];
        for(int i = 0; i < nbChoix; i++){
            choix[i] = Langues.getInstance().getDescriptifTest(section, questionDuNoeud + "." + sousQuestion[i]);
        }
    }
    
    public boolean isFeuille() {
        return fils == null;
    }

    public boolean isRacine() {
        return papa == null;
    }

    /**
     * Every branch returns the question text, which is null for a leaf. The branches differ only
     * in the trace they print to standard output.
     */
    @Override
    public String toString() {
        if (cordeReponse == null) {
            if (isFeuille()) {
                System.out.println("Feuille, réponse = "+Arrays.toString(classNames));
                return (questionDuNoeud);
            } else {
                System.out.println("Noeud, question du noeud = "+questionDuNoeud + " " + fils.length + " choix de 0 à " + (fils.length - 1));
                return (questionDuNoeud);
            }
        } else {
            if (!isFeuille()) {
                // cordeReponse must be a valid index into choix, or an
                // ArrayIndexOutOfBoundsException is thrown.
                System.out.println("Réponse fournie au noeud = choix n°"+cordeReponse+" : "+choix[cordeReponse]);
                return (questionDuNoeud);
            } else {
                return (questionDuNoeud);
            }
        }
    }
    
    public String getQuestionDuNoeud() {
        return questionDuNoeud;
    }
    
    public String[] getChoixDuNoeud() {
        return choix;
    }
    
    public Noeud getQuestionPrecedente() {
        return (papa);
    }

    /**
     * On an inner node cordeReponse must already be set, because unboxing a null Integer throws
     * NullPointerException.
     */
    public Noeud getQuestionSuivante() {
    	return ( isFeuille() ? null : fils[cordeReponse]);
    }

    public boolean isSelected() {
    	return (cordeReponse != null);
    }
    
    /**
     * Fixe les paramètres de la feuille
     */
    public void setInfosFeuille( String[] classNames, Integer repetitions, Integer echantillons, Boolean isIndependant, CasGlobal.VarType varType, CasGlobal.TestType testType) {
        this.classNames = classNames;
        this.repetitions = repetitions;
        this.echantillons = echantillons;
        this.isIndependant = isIndependant;
        this.varType = varType;
        this.testType = testType;
    }
    
    /**
     * Fixe les paramètres de la feuille - Tests à deux facteurs répétés
     */
    public void setInfosFeuille2F( String[] classNames, Integer repetitions, Integer echantillons,
    		Boolean isRepetitionSelonFacteurB, Boolean isRepetitionSelonFacteurA, Boolean isFacteurBaleatoire, Boolean isFacteurAaleatoire,
    		CasGlobal.VarType varType, CasGlobal.TestType testType) {
        this.classNames = classNames;
        this.repetitions = repetitions;
        this.echantillons = echantillons;
        // Independence is the negation of repetition along factor B, so a null
        // isRepetitionSelonFacteurB throws NullPointerException on unboxing.
        this.isIndependant = !isRepetitionSelonFacteurB;
        this.varType = varType;
        this.testType = testType;
        this.isRepetitionSelonFacteurA = isRepetitionSelonFacteurA;
        this.isFacteurBaleatoire = isFacteurBaleatoire;
        this.isFacteurAaleatoire = isFacteurAaleatoire;
    }
    
}
