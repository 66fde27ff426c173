package Interface;

import Moteur.CasGlobal;
import Moteur.Settings;

import java.awt.BorderLayout;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * Permet l'affichage de l'application
 */
@SuppressWarnings("serial")
public final class Affichage extends JFrame
{

  //<editor-fold defaultstate="collapsed" desc=" Variables ">
  public int testIndex            = 0;
  private final Resume jtaResume;
  private final ChoixTest choixTest;
  private final JPTable table;
  private final JSplitPane jspTableResume;
  private CasGlobal cas;
  //</editor-fold>

  //<editor-fold defaultstate="collapsed" desc=" Get ">
  public Resume getResume() {return jtaResume;}
  public ChoixTest getChoixTest() {return choixTest;}
  public JPTable getJPTable() {return table;}
  public CasGlobal getCasGlobal() {return cas;}
  //</editor-fold>
   
  /**
   * Constructeur
   * 
   * @param jp JDialog à l'origine de ce JFrame
   * @param cas instance du cas à traiter
   */
  //<editor-fold defaultstate="collapsed" desc=" Constructeur ">
  public Affichage(JDialog jp, CasGlobal cas)
  {    
    // Assigned before the child panels are built, so any getCasGlobal call they make while being
    // constructed returns this case rather than null.
    this.cas = cas;  
    try 
    {
      // The look and feel is set before initComponents so the components are created with it. If
      // it fails, the error is logged and the frame is built with the current look and feel.
      UIManager.setLookAndFeel(Settings.getInstance().getLookAndFeel().getClassName());
      SwingUtilities.updateComponentTreeUI(this);
    }
    catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException ex) 
    { Logger.getLogger(Affichage.class.getName()).log(Level.SEVERE, null, ex); }

    // Creates jpTable, so it must run before any use of jpTable below.
    initComponents();
    updateTitre("TestHyp");
    Settings.getInstance().updateDimensionAffichage(this);

    // Replaces the GroupLayout that initComponents put on jpTable, so those groups have no effect
    // on the children added here.
    jpTable.setLayout(new BorderLayout());
    // Sans écouteur, DropTarget refuse toute action dès dragEnter : le dépôt passe par un écouteur.
    jpTable.setDropTarget(new DropTarget(jpTable, new DropTargetAdapter()
    {
      @Override public void drop(DropTargetDropEvent dtde)
      {
        // Goes through getJPTable() at drop time because table is only assigned further down.
        getJPTable().dropFile(dtde);
      }
    }));
    
    table = new JPTable(this);
    choixTest = new ChoixTest(this);
    jtaResume = new Resume(this);

    jpTable.add(choixTest,BorderLayout.PAGE_START);
    jspTableResume = new JSplitPane(JSplitPane.VERTICAL_SPLIT,table,jtaResume);
    // A weight of 0.5 splits extra height equally between the table and the summary.
    jspTableResume.setResizeWeight(0.5);
    jspTableResume.setOneTouchExpandable(true);
    jpTable.add(jspTableResume,BorderLayout.CENTER);

    jtaResume.setVisible(false);
    // The calling dialog is hidden, not disposed.
    jp.setVisible(false);
    
    // Must stay after initComponents, which sets EXIT_ON_CLOSE and would otherwise replace the
    // custom close handling.
    modificationFermetureCroix();
  }//</editor-fold>

  /**
   * Modification de l'action associée au bouton croix de la fenêtre  
   */
  //<editor-fold defaultstate="collapsed" desc=" ModificationFermeturerCroix ">
  private void modificationFermetureCroix()
  {
    setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() 
    {
      @Override public void windowClosing(WindowEvent e) { getExit(); }
    });
  }//</editor-fold>
   
  /**
   * Ferme le JFrame et sauvegarde les dimensions du JFrame de manière à ce que la prochaine fois 
   * l'application s'affiche avec les mêmes dimensions
   */
  //<editor-fold defaultstate="collapsed" desc=" GetExit ">
  private void getExit()
  {
    //fermeture de l'application
    Settings.getInstance().saveDimensionAffichage(this);
    // The dimensions are saved first because exit does not return.
    System.exit(0);
}//</editor-fold>
  
  /**
   * Initialise les composants graphiques de la fenêtre
   */
  //<editor-fold defaultstate="collapsed" desc=" InitComponents ">
  @SuppressWarnings("unchecked")
  private void initComponents()
  {
    jScrollPane1 = new JScrollPane();
    jpTable = new JPanel();
   
    // Later replaced by DO_NOTHING_ON_CLOSE in modificationFermetureCroix.
    setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
    
    GroupLayout jpTableLayout = new GroupLayout(jpTable);
    jpTable.setLayout(jpTableLayout);
    jpTableLayout.setHorizontalGroup(
        jpTableLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGap(0, 870, Short.MAX_VALUE)
    );
    jpTableLayout.setVerticalGroup(
        jpTableLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGap(0, 0, Short.MAX_VALUE)
    );
    jScrollPane1.setViewportView(jpTable);
    GroupLayout layout = new GroupLayout(getContentPane());
    getContentPane().setLayout(layout);
    layout.setHorizontalGroup(
      layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(layout.createSequentialGroup()
          .addComponent(jScrollPane1)
          .addGap(0, 0, 0))
    );
    layout.setVerticalGroup(
      layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(layout.createSequentialGroup()
          .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 479, Short.MAX_VALUE)
          .addGap(0, 0, 0))
    );
    pack();

  }//</editor-fold>

  //<editor-fold defaultstate="collapsed" desc=" Variables ">
  private JScrollPane jScrollPane1;
  private JPanel jpTable;
  //</editor-fold>

  public JSplitPane jspTableResume() {return jspTableResume;}
  
  public void updateTitre(String titre) {this.setTitle(titre);}
  
}
