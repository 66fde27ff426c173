/*
 * Starts the program. It first shows a borderless loading dialog with an indeterminate progress
 * bar, then loads the saved case from Settings. It then builds the main window on the Swing event
 * thread, handing the dialog and the case to Affichage.
 */
package Main;

import Interface.Affichage;

import Moteur.CasGlobal;
import Moteur.Settings;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Toolkit;

import javax.swing.JDialog;
import javax.swing.JProgressBar;
import javax.swing.ToolTipManager;
import javax.swing.plaf.basic.BasicProgressBarUI;

/**
 * Point d'entrée du programme
 */
public class Tableau 
{
    public static final boolean ISTESTING = false;
    /**
     * Created when the class loads and shared with Affichage.
     */
    private static final JDialog jdProgressBar = new JDialog();
    private static JProgressBar progressBar;
    private static final String VERSION = "1.1 beta";
    private static final String NOM_PROGRAMME = "TestHyp";
    public static final double ALPHA_PAR_DEFAUT = 0.05; 
    public static final int LIMITE_TAILLE_ECHANTILLON_KOLMOGOROV_SMIRNOV = 21;
    public static final int LIMITE_TAILLE_PETIT_ECHANTILLON_TEST_PARAMETRIQUE = 6;
    /** Cas global en cours */
    private static CasGlobal cas;
    /**
     * @return version du programme
     */
    public static String getVersion(){
        return VERSION;
    }
    /**
     * Démarre le programme
     * @param args arguments de la ligne de commande
     */
    public static void main(String[] args) 
    {
        initAffichage();
        // Any failure while reading the saved case is printed, and the program starts with a new
        // CasGlobal.
        try{cas = Settings.getInstance().getCasGlobal();}catch(Exception e){e.printStackTrace(); cas = new CasGlobal();}
        // The tooltip delays and the window are set up on the event dispatch thread, as Swing
        // requires.
        EventQueue.invokeLater(new Runnable() 
        {
            public void run() 
            {
                ToolTipManager.sharedInstance().setInitialDelay(Settings.getInstance().getTTInitialDelay());
                ToolTipManager.sharedInstance().setDismissDelay(Settings.getInstance().getTTDismissDelay());
                Affichage affichage = new Affichage(jdProgressBar,cas);
                affichage.setVisible(true);
            }
        });  
    }
    /**
     * Affiche la fenêtre de chargement
     */
    private static void initAffichage() {
        progressBar = new JProgressBar();
        progressBar.setIndeterminate(true);
        progressBar.setUI(new BasicProgressBarUI());
        progressBar.setMinimumSize(new Dimension(250,25));
        progressBar.setBorderPainted(true);
        progressBar.setString("Loading "+NOM_PROGRAMME+" "+VERSION+" ...");
        progressBar.setStringPainted(true);
        jdProgressBar.setUndecorated(true);
        jdProgressBar.add(progressBar);
        jdProgressBar.setMinimumSize(progressBar.getMinimumSize());
        // The dialog is shown before it is made modal, so this setVisible call does not block
        // main; modality set afterwards does not apply to a dialog that is already visible.
        jdProgressBar.setVisible(true);
        jdProgressBar.setAlwaysOnTop(true);
        jdProgressBar.setModal(true);
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centers the dialog using its size after showing. For example, a 250-pixel-wide dialog on
        // a 1920-pixel-wide screen gets x = (1920 - 250) / 2 = 835.
        jdProgressBar.setLocation((screenSize.width - jdProgressBar.getWidth()) / 2,
            (screenSize.height - jdProgressBar.getHeight()) / 2);
    }
}
