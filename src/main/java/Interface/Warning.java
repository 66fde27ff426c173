/*
 * Shows a message with a Oui button and an optional Non button inside a caller-supplied JDialog,
 * and records which one was pressed. Either button stores the answer and disposes the dialog, so
 * the caller reads isOui or isNon once the dialog has closed; both stay null if it closes without
 * a click.
 */
package Interface;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

public class Warning extends JPanel
{
  /**
   * Null until a button is pressed; true for Oui, false for Non.
   */
  private Boolean isOui;
  private JDialog jD;


  public Warning(JDialog jd,boolean isAfficheNON, String info)
  {
    initComponents();
    // The real captions replace the placeholders set in initComponents.
    jbOui.setText("Oui");
    jbNon.setText("Non");
    // When hidden, GroupLayout drops Non from the button row, leaving only Oui as an
    // acknowledgement button.
    jbNon.setVisible(isAfficheNON);
    jlbInfo.setText(info);
    jD = jd;
  }

  @SuppressWarnings("unchecked")
  private void initComponents()
  {
    jlbInfo = new JLabel();
    jbOui = new JButton();
    jbNon = new JButton();

    jlbInfo.setText("jLabel1");

    jbOui.setText("jButton1");
    jbOui.addActionListener(new ActionListener()
    {
      @Override public void actionPerformed(ActionEvent evt)
      {
        jbOuiActionPerformed(evt);
      }
    });

    jbNon.setText("jButton2");
    jbNon.addActionListener(new ActionListener()
    {
      @Override public void actionPerformed(ActionEvent evt)
      {
        jbNonActionPerformed(evt);
      }
    });

    GroupLayout layout = new GroupLayout(this);
    this.setLayout(layout);
    layout.setHorizontalGroup(
      layout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(layout.createSequentialGroup()
        .addContainerGap()
        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
          .addComponent(jlbInfo)
          .addGroup(layout.createSequentialGroup()
            .addComponent(jbOui, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(jbNon, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
        .addContainerGap())
    );
    layout.setVerticalGroup(
      layout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(layout.createSequentialGroup()
        .addContainerGap()
        .addComponent(jlbInfo)
        .addGap(18, 18, 18)
        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
          .addComponent(jbOui)
          .addComponent(jbNon))
        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
    );
  }

  private void jbOuiActionPerformed(ActionEvent evt)
  {
    isOui = true;
    // The answer is stored before the dialog is disposed, so it is already set when the dialog
    // closes.
    jD.dispose();
  }

  private void jbNonActionPerformed(ActionEvent evt)
  {
    isOui = false;
    jD.dispose();
  }

   public Boolean isOui() {return isOui;}
   // closed from the title bar: no answer, null like isOui()
   public Boolean isNon() {return isOui == null ? null : Boolean.valueOf(!isOui);}

  // Variables declaration
  private JButton jbNon;
  private JButton jbOui;
  private JLabel jlbInfo;
  // End of variables declaration




}
