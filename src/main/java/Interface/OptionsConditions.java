package Interface;

import Moteur.CasGlobal;
import Moteur.Settings;
import Moteur.Test.Test;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * Two combo boxes choose the normality and variance conditions. The choice is stored in the
 * CasGlobal and applied to the test at affichage.testIndex.
 */
@SuppressWarnings("serial")
public final class OptionsConditions extends JPanel
{

  /**
   * Stays null until the user changes a selection or isModif(boolean) is called.
   */
  private Boolean isModif;
  private final Affichage affichage;
  private final CasGlobal cas;


  /**
   * Panel affichant les options liées aux tests
   *
   * @param affichage Le JFrame d'affichage
   */
  //<editor-fold defaultstate="collapsed" desc=" Constructeur ">
  public OptionsConditions(Affichage affichage)
  {

    try 
    {
      UIManager.setLookAndFeel(Settings.getInstance().getLookAndFeel().getClassName());
      SwingUtilities.updateComponentTreeUI(this);
    } 
    catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException ex) 
    { Logger.getLogger(Affichage.class.getName()).log(Level.SEVERE, null, ex); }
     
    initComponents();
    this.setSize(this.getPreferredSize());
    // Assigned after initComponents. The listeners only read it when the user acts.
    this.affichage = affichage;
    // Read once here. init takes the sample and repetition counts from this reference, but the
    // conditions through affichage.getCasGlobal().
    cas = affichage.getCasGlobal();

  }//</editor-fold>

  /**
   * This method is called from within the constructor to initialize the
   * panel.
   */
  //<editor-fold defaultstate="collapsed" desc=" InitComponents ">
  @SuppressWarnings("unchecked")
  private void initComponents()
  {

    jcbbNormalite = new JComboBox();
    jcbbVariance = new JComboBox();

    //<editor-fold defaultstate="collapsed" desc=" Panel ">
    setBorder(BorderFactory.createTitledBorder("Conditions"));

    // Placeholder items, replaced by init.
    jcbbNormalite.setModel(new DefaultComboBoxModel(new String[]{"Item 1", "Item 2", "Item 3", "Item 4"}));
    jcbbNormalite.addActionListener(new ActionListener()
    {
      @Override public void actionPerformed(ActionEvent evt)
      {
        jcbbNormaliteActionPerformed(evt);
      }
    });

    jcbbVariance.setModel(new DefaultComboBoxModel(new String[]{"Item 1", "Item 2", "Item 3", "Item 4"}));
    jcbbVariance.addActionListener(new ActionListener()
    {
      @Override public void actionPerformed(ActionEvent evt)
      {
        jcbbVarianceActionPerformed(evt);
      }
    });

    GroupLayout layout = new GroupLayout(this);
    this.setLayout(layout);
    layout.setHorizontalGroup(
        layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(layout.createSequentialGroup()
            .addContainerGap()
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jcbbVariance, 0, 212, Short.MAX_VALUE)
                .addComponent(jcbbNormalite, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .addContainerGap())
    );
    layout.setVerticalGroup(
        layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(layout.createSequentialGroup()
            .addContainerGap()
            .addComponent(jcbbNormalite, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(jcbbVariance, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
    );
        //</editor-fold>

  }//</editor-fold>

  //<editor-fold defaultstate="collapsed" desc=" jcbNormaliteActionPerformed ">
  private void jcbbNormaliteActionPerformed(ActionEvent evt)
  {
    //Set la condition dans le cas global
    affichage.getCasGlobal().condNorm = (Test.CondNorm)jcbbNormalite.getSelectedItem();
        //puis dans le test correspondant
    affichage.getCasGlobal().getTests().get(affichage.testIndex).setConditionNormalite(affichage.getCasGlobal().condNorm);
    // Set only by user selections, because init detaches this listener while it fills the box.
    isModif = true;
  }//</editor-fold>

  //<editor-fold defaultstate="collapsed" desc=" jcbVarianceActionPerformed ">
  private void jcbbVarianceActionPerformed(ActionEvent evt)
    {
    //Set la condition dans le cas global
    affichage.getCasGlobal().condVar = (Test.CondVar)jcbbVariance.getSelectedItem();
    //puis dans le test correspondant
    affichage.getCasGlobal().getTests().get(affichage.testIndex).setConditionVariances(affichage.getCasGlobal().condVar);
    isModif = true;
  }//</editor-fold>

  //<editor-fold defaultstate="collapsed" desc=" Init ">
  public void init()
  {
    // On the first call, condNorm is still null, so both case-wide conditions are taken from the
    // current test. Later calls push the case-wide choice onto whichever test testIndex now points
    // at.
    if(affichage.getCasGlobal().condNorm == null)
    {
      affichage.getCasGlobal().condNorm =affichage.getCasGlobal().getTests().get(affichage.testIndex).getConditionNormalite();
      affichage.getCasGlobal().condVar = affichage.getCasGlobal().getTests().get(affichage.testIndex).getConditionVariances();
    }
    //Set du cas global à chaque passage dans le cas
    affichage.getCasGlobal().getTests().get(affichage.testIndex).setConditionNormalite(affichage.getCasGlobal().condNorm);
    affichage.getCasGlobal().getTests().get(affichage.testIndex).setConditionVariances(affichage.getCasGlobal().condVar);
    

    //Initialisation comboBox Conditions de normalité
    ActionListener[] al = jcbbNormalite.getActionListeners();//détache l'écouteur pour ne pas déclencher d'action
    // Only the first listener is detached, which assumes the one added in initComponents is first.
    jcbbNormalite.removeActionListener(al[0]);//lorsque des données sont ajoutées dans la combobox
    jcbbNormalite.removeAllItems();
    jcbbNormalite.addItem(Test.CondNorm.kolmogorov);
    jcbbNormalite.addItem(Test.CondNorm.shapiro);
    // On a non-editable combo box, a value not in the list is ignored, and the first item added
    // stays selected.
    jcbbNormalite.setSelectedItem(affichage.getCasGlobal().condNorm);
    jcbbNormalite.addActionListener(al[0]);//ajoute l'écouteur détaché


    //Initialisation comboBox Conditions de variance
    if(affichage.getCasGlobal().getTests().get(affichage.testIndex).isConditionVariance())
    {
      al = jcbbVariance.getActionListeners();//détache l'écouteur pour ne pas déclencher d'action
      jcbbVariance.removeActionListener(al[0]);//lorsque des données sont ajoutées dans la combobox
      jcbbVariance.removeAllItems();
      // Fisher is offered only for exactly two samples with one repetition. Otherwise a stored
      // fisher value cannot be selected: the box shows bartlett, which becomes the condition.
      if(cas.getNbEchant()==2 && cas.getRepetitions()==1) { jcbbVariance.addItem(Test.CondVar.fisher); }
      jcbbVariance.addItem(Test.CondVar.bartlett);
      jcbbVariance.addItem(Test.CondVar.leveneMoyenne);
      jcbbVariance.addItem(Test.CondVar.leveneMediane);
      jcbbVariance.setSelectedItem(affichage.getCasGlobal().condVar);
      affichage.getCasGlobal().condVar = (Test.CondVar)jcbbVariance.getSelectedItem();
      affichage.getCasGlobal().getTests().get(affichage.testIndex).setConditionVariances(affichage.getCasGlobal().condVar);
      jcbbVariance.addActionListener(al[0]);//ajoute l'écouteur détaché
      jcbbVariance.setVisible(true);
    }
    else jcbbVariance.setVisible(false);
}//</editor-fold>

  public Boolean isModif() {return isModif;}
  public void isModif(boolean b) {isModif = b;}

    //<editor-fold defaultstate="collapsed" desc=" Variables ">
  // Variables declaration - do not modify
  private JComboBox jcbbNormalite;
  private JComboBox jcbbVariance;
  //</editor-fold>

  // End of variables declaration


}
