/*
 * Edits general analysis options: the alpha threshold, whether data use the "R" style layout, and
 * whether data are laid out in columns. The constructor builds the widgets, binds the shared
 * CasGlobal, fills the alpha field from it and the R style box from Settings, then attaches HTML
 * tooltips. Alpha is written back to CasGlobal on every caret move in its field. The two check
 * boxes are only read on demand through isRStyleUsed and isColonnes.
 */
package Interface;

import Moteur.CasGlobal;
import Moteur.Settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public class OptionsGenerales extends JPanel
{
  /**
   * Shared case whose alpha this panel reads at construction and overwrites as the field is
   * edited.
   */
  private CasGlobal cas;

  public OptionsGenerales(CasGlobal cas)
  {
    initComponents();
    // Set before the alpha field receives text, because that field's caret listener writes into
    // cas.
    this.cas = cas;
    jtfAlpha.setText(cas.getAlpha().toString());
    jcbRstyle.setSelected(Settings.getInstance().isRStyleUsed());
    // The columns option only applies without R style, so it starts disabled whenever R style is
    // checked; jcbRstyleActionPerformed keeps this in step afterwards.
    jcbColonnes.setEnabled(!jcbRstyle.isSelected());

    updateToolTip();
  }

  /**
   * This method is called from within the constructor to initialize the form.
   */
  //<editor-fold defaultstate="collapsed" desc=" InitComponents ">
  @SuppressWarnings("unchecked")
  private void initComponents()
  {

    jcbColonnes = new JCheckBox();
    jcbRstyle = new JCheckBox();
    jtfAlpha = new JTextField();
    jLabel1 = new JLabel();

    jcbColonnes.setText("Colonnes");

    jcbRstyle.setText("\"R\" style");
    jcbRstyle.addActionListener(new ActionListener()
    {
      @Override public void actionPerformed(ActionEvent evt)
      {
        jcbRstyleActionPerformed(evt);
      }
    });

    jtfAlpha.setText("jTextField1");
    jtfAlpha.addCaretListener(new CaretListener()
    {
      @Override public void caretUpdate(CaretEvent evt)
      {
        jtfAlphaCaretUpdate(evt);
      }
    });

    jLabel1.setText("seuil alpha");

    GroupLayout layout = new GroupLayout(this);
    this.setLayout(layout);
    layout.setHorizontalGroup(
        layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(layout.createSequentialGroup()
            .addContainerGap()
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addComponent(jtfAlpha, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(jLabel1))
                .addComponent(jcbColonnes, GroupLayout.PREFERRED_SIZE, 79, GroupLayout.PREFERRED_SIZE)
                .addComponent(jcbRstyle))
            .addContainerGap())
    );
    layout.setVerticalGroup(
        layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(layout.createSequentialGroup()
            .addContainerGap()
            .addComponent(jcbColonnes)
            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
            .addComponent(jcbRstyle)
            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jtfAlpha, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(jLabel1))
            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
    );
  }//</editor-fold>

  //<editor-fold defaultstate="collapsed" desc=" jtfAlphaCaretUpdate ">
  private void jtfAlphaCaretUpdate(CaretEvent evt)
  {
    try
    {
      // A comma is accepted as decimal separator and surrounding spaces are dropped, so " 0,05"
      // stores 0.05. Empty or non-numeric text such as "-" fails to parse, the exception is
      // swallowed, and alpha keeps its last parsed value.
      cas.setAlpha(Double.valueOf(jtfAlpha.getText().replace(',', '.').trim()));
    } catch (Exception e)
    {
    }
  }//</editor-fold>

  //<editor-fold defaultstate="collapsed" desc=" jcbRstyleActionPerformed ">
  private void jcbRstyleActionPerformed(ActionEvent evt)
  {
    jcbColonnes.setEnabled(!jcbRstyle.isSelected());
  }//</editor-fold>

  /**
   * Reports the current check box, which starts from Settings but is not written back to Settings
   * here.
   */
  public boolean isRStyleUsed()
  {
    return jcbRstyle.isSelected();
  }

  public boolean isColonnes()
  {
    // Disabling jcbColonnes does not uncheck it, so a box ticked before R style was chosen would
    // still read as selected; R style therefore forces false here.
    if(isRStyleUsed()) return false;
    else return jcbColonnes.isSelected();
  }

  private void updateToolTip()
  {
    // "<" is written as &lt; because a raw one would start an HTML tag inside the tooltip.
    String ttAlpha = "<html><font face=\"Monospaced\">"
            + "Le seuil de confiance alpha est utilisé dans le calcul des intervalles de confiance.<br>"
            + "En outre, si la p-valeur est &lt; à ce seuil, le résultat est significatif."
            + "</font></html>";

    String ttRstyle = "<html><font face=\"Monospaced\">"
            + "Le style R de structure des données nécessite de présenter les données de la manière suivante.<br>"
            + "Par exemple<br>On mesure la taille d'individus dans 2 groupes A et B, ainsi qu'à 3 instants différents T0, T1 et T2.<br>"
            + "Sur le fichier Excel, structurer les données comme suit :<br>"
            + "- dans la 1è colonne, indiquer les tailles<br>"
            + "- dans la 2è colonne, indiquer le groupe (A ou B)<br>"
            + "- dans la 3è colonne, indiquer l'instant (T0, T1 ou T2)<br>"
            + "<table><tbody><tr><td>165</td><td>A</td><td>T0</td></tr>"
            + "<tr><td>166</td><td>A</td><td>T1</td></tr>"
            + "<tr><td>172</td><td>B</td><td>T0</td></tr>"
            + "<tr><td>168</td><td>A</td><td>T2</td></tr>"
            + "<tr><td>183</td><td>B</td><td>T1</td></tr><tr>...<td></td><td></td><td></td></tr></tbody></table>"
            + "</font></html>";

    String ttColonnes = "<html><font face=\"Monospaced\">"
            + "Si cette case est cochée, le logiciel considérera que les données sont<br>"
            + "structurées horizontalement (au lieu de verticalement) sur le fichier Excel."
            + "</font></html>";

    // The label shares the field's tooltip, so hovering either one shows the alpha explanation.
    jtfAlpha.setToolTipText(ttAlpha);
    jLabel1.setToolTipText(ttAlpha);
    jcbRstyle.setToolTipText(ttRstyle);
    jcbColonnes.setToolTipText(ttColonnes);
  }

  // Variables declaration - do not modify                     
  private JCheckBox jcbColonnes;
  private JCheckBox jcbRstyle;
  private JLabel jLabel1;
  private JTextField jtfAlpha;
  // End of variables declaration                   
}
