/*
 * Builds a bordered panel of up to two labelled numeric text fields, where each label and field
 * pair is shown only when its title is non-null. The constructor records the owning Affichage,
 * works out whether only the second pair is in use, then builds the components and applies the
 * titles. Callers fill the fields with setParam1 and setParam2 and read them back as Double
 * values. Any caret move in either field asks the owning window's ChoixTest to refresh its next
 * button, so a ChoixTest must be reachable from Affichage once the user can type.
 */
package Interface;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public final class Conformite extends JPanel
{
  /**
   * True only when titre1 is null and titre2 is not; isInfoFilled then checks the second field
   * instead of the first. With both titles null it stays false, so the hidden, empty first field
   * makes isInfoFilled return false.
   */
  private boolean istf2seulement                = false;
  private final Affichage affichage;

  public Conformite(String titre1, String titre2, Affichage affichage)
  {
    // Assigned before the components are built, since their caret listeners reach the owning
    // window through this field.
    this.affichage = affichage;
    istf2seulement = titre1==null && titre2!=null;
    initConformite(titre1,titre2);
  }

 //<editor-fold defaultstate="collapsed" desc=" InitConformite ">
  private void initConformite(String titre1,String titre2)
  {
    initComponents();
    // GroupLayout leaves out hidden components by default, so a missing title removes both its
    // label and its field from the stacked layout rather than leaving a blank slot.
    jlb1.setVisible(titre1!=null);
    jtf1.setVisible(titre1!=null);
    jlb2.setVisible(titre2!=null);
    jtf2.setVisible(titre2!=null);
    initAffichage(titre1,titre2);
}//</editor-fold>
  
  
 //<editor-fold defaultstate="collapsed" desc=" InitComponents ">
  @SuppressWarnings("unchecked")
  private void initComponents()
  {

    jlb1 = new JLabel();
    jtf1 = new JTextField();
    jlb2 = new JLabel();
    jtf2 = new JTextField();

    //<editor-fold defaultstate="collapsed" desc=" InitPanel ">
    setBorder(BorderFactory.createTitledBorder(""));
        //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc=" InitComposants ">
    jlb1.setText("jLabel1");
    jlb2.setText("jLabel2");

    jtf1.addCaretListener(new CaretListener()
    {
      @Override  public void caretUpdate(CaretEvent evt) { jtf1CaretUpdate(evt); }
    });

    jtf2.addCaretListener(new CaretListener()
    {
      @Override public void caretUpdate(CaretEvent evt)  { jtf2CaretUpdate(evt); }
    });

    GroupLayout layout = new GroupLayout(this);
    setLayout(layout);
    layout.setHorizontalGroup(
        layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(layout.createSequentialGroup()
            .addContainerGap()
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jlb1)
                .addComponent(jtf1, GroupLayout.DEFAULT_SIZE, 55, Short.MAX_VALUE)
                .addComponent(jlb2)
                .addComponent(jtf2))
            .addContainerGap())
    );
    layout.setVerticalGroup(
        layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(layout.createSequentialGroup()
            .addContainerGap()
            .addComponent(jlb1)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(jtf1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addGap(18, 18, 18)
            .addComponent(jlb2)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(jtf2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
    );
        //</editor-fold>

  }//</editor-fold>
  
  //<editor-fold defaultstate="collapsed" desc=" jtf1CaretUpdate ">
  private void jtf1CaretUpdate(CaretEvent evt)
  {
    // Every caret move in jtf1 or jtf2 refreshes the next button.
    affichage.getChoixTest().updateJbNext();
  }//</editor-fold>

  //<editor-fold defaultstate="collapsed" desc=" jtf2CaretUpdate ">
  private void jtf2CaretUpdate(CaretEvent evt)
  {
    affichage.getChoixTest().updateJbNext();
  }//</editor-fold>
    
  //<editor-fold defaultstate="collapsed" desc=" InitAffichage ">
  private void initAffichage(String titre1,String titre2)
  {
    jlb1.setText(titre1);
    jlb2.setText(titre2);
}//</editor-fold>
  
  //<editor-fold defaultstate="collapsed" desc=" SetParam1 ">
  public void setParam1(Double val)
  {
    // A null value leaves the field's current text unchanged rather than clearing it.
    if(val != null) jtf1.setText(val.toString());
}//</editor-fold>

  //<editor-fold defaultstate="collapsed" desc=" getParam1 ">
  public Double getParam1()
  {
    // Only the exact empty string maps to null. A comma is read as the decimal point, so "2,5"
    // gives 2.5, and text that is not a number makes Double.valueOf throw NumberFormatException.
    if(jtf1.getText().equals("")) return null;
    return Double.valueOf(jtf1.getText().replace(',', '.'));
}//</editor-fold>
  
  //<editor-fold defaultstate="collapsed" desc=" SetParam2 ">
  public void setParam2(Double val)
  {
    if(val != null) jtf2.setText(val.toString());
}//</editor-fold>

  //<editor-fold defaultstate="collapsed" desc=" getParam2 ">
  public Double getParam2()
  {
    if(jtf2.getText().equals("")) return null;
    return Double.valueOf(jtf2.getText().replace(',', '.'));
}//</editor-fold>
  
  //<editor-fold defaultstate="collapsed" desc=" isInfoFilled ">
  public boolean isInfoFilled()
  {
    // Example: with titles (null, "n") only jtf2 counts, so typing in it makes this true even
    // though jtf1 is empty.
    return (!istf2seulement && !jtf1.getText().equals("")) || (istf2seulement && !jtf2.getText().equals(""));
}//</editor-fold>

  //<editor-fold defaultstate="collapsed" desc=" Variables ">
  private JLabel jlb1;
  private JLabel jlb2;

  private JTextField jtf1;
  private JTextField jtf2;
  //</editor-fold>



}
