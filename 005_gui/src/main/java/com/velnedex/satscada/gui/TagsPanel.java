/*
 * Shows one page of up to eight tag rows in a fixed grid: a selection checkbox followed by
 * read-only name, register type, source register, destination register, value, units and alarm
 * fields. The constructor only builds and lays out the widgets and fills in no data. Each call to
 * set() fills the rows from the static Tags list, starting at entry 8 × ix, and blanks any row
 * past the end of the list. So set() must run after construction, and again whenever the displayed
 * data should change. The public row checkboxes let other code read or change which rows are
 * selected.
 */
package com.velnedex.satscada.gui;

import com.velnedex.satscada.common.Tag;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

public class TagsPanel extends JPanel {
  /**
   * JPanel is Serializable, so a fixed serialVersionUID keeps the serialized form stable when this
   * class is recompiled.
   */
  private static final long serialVersionUID = 3394539408487089L;
  /**
   * Each column of the grid has eight fields, numbered 1 to 8 for display rows 1 to 8. set()
   * gathers fields with the same suffix into parallel arrays, so field n always belongs to grid
   * row n.
   */
  private JTextField name_1;
  private JTextField reg_1;
  private JTextField val_1;
  private JTextField units_1;
  private JTextField alarm_1;
  private JTextField name_2;
  private JTextField name_3;
  private JTextField name_4;
  private JTextField name_5;
  private JTextField name_6;
  private JTextField name_7;
  private JTextField name_8;
  private JTextField reg_2;
  private JTextField reg_3;
  private JTextField reg_4;
  private JTextField reg_5;
  private JTextField reg_6;
  private JTextField reg_7;
  private JTextField reg_8;
  private JTextField val_2;
  private JTextField val_3;
  private JTextField val_4;
  private JTextField val_5;
  private JTextField val_6;
  private JTextField val_7;
  private JTextField val_8;
  private JTextField units_2;
  private JTextField units_3;
  private JTextField units_4;
  private JTextField units_5;
  private JTextField units_6;
  private JTextField units_7;
  private JTextField units_8;
  private JTextField alarm_2;
  private JTextField alarm_3;
  private JTextField alarm_4;
  private JTextField alarm_5;
  private JTextField alarm_6;
  private JTextField alarm_7;
  private JTextField alarm_8;
  /**
   * The checkboxes are public so code outside the panel can query or toggle the selection. set()
   * enables a checkbox only when its row holds a tag, and never changes whether it is selected.
   */
  public JCheckBox    row_1;
  public JCheckBox    row_2;
  public JCheckBox    row_3;
  public JCheckBox    row_4;
  public JCheckBox    row_5;
  public JCheckBox    row_6;
  public JCheckBox    row_7;
  public JCheckBox    row_8;
  /**
   * Zero-based page number. set() multiplies it by 8 to find the first Tags index shown, so page 0
   * covers entries 0 to 7 and page 1 covers entries 8 to 15.
   */
  private int ix;
  /**
   * Kept as a field, unlike most header labels, though the shown code only uses it while building
   * the header.
   */
  private JLabel lblDstReg;
  private JTextField dst_1;
  private JTextField dst_2;
  private JTextField dst_3;
  private JTextField dst_4;
  private JTextField dst_5;
  private JTextField dst_6;
  private JTextField dst_7;
  private JTextField dst_8;
  /**
   * Header for the register-type column, kept as a field like the destination header.
   */
  private JLabel lblType;
  private JTextField type_1;
  private JTextField type_2;
  private JTextField type_3;
  private JTextField type_4;
  private JTextField type_5;
  private JTextField type_6;
  private JTextField type_7;
  private JTextField type_8;

	/**
	 * Create the panel.
	 */
	public TagsPanel(int ix) {
	  // Stores the page number before building any widgets, because set() reads it later and the
	  // constructor never calls set().
	  this.ix = ix;
	      // MigLayout gets nine column specs and nine row specs. Row 0 holds the headers and rows
	      // 1 to 8 hold the data. Column 0 holds the checkboxes and columns 1 to 7 hold name,
	      // type, source register, destination register, value, units and alarm, in the same order
	      // as the "cell col row" strings below.
	      setLayout(new MigLayout("", "[center][center][center][center][center][center][center][25.00,center][-17.00]", "[][][][][][][][][]"));
	      
	      // The header labels all use the same 12-point font as the data fields, so header and
	      // column text line up visually. Each tooltip explains the meaning of its column.
	      JLabel lblName = new JLabel("Tag Name");
	      lblName.setToolTipText("<html>\r\nName of the tag.\r\n</html>");
	      lblName.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	      add(lblName, "cell 1 0");
	      
	      // Type header sits in column 2, directly between the name and source-register columns.
	      lblType = new JLabel("Type");
	      lblType.setToolTipText("<html>\r\nThe type of register: status, coil, holding, or input.\r\n</html>");
	      lblType.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	      add(lblType, "cell 2 0");
	      
	      // Source and destination register headers sit in columns 3 and 4. Their tooltips note
	      // that only analog tags have a transform, so for digital tags the two numbers can match.
	      JLabel lblRegister = new JLabel("Src Reg");
	      lblRegister.setToolTipText("<html>\r\nRegister number of the tag before the<br>\r\ntag transformation is applied.  Analogs<br>\r\nhave a tag transform but digitals do not.\r\n</html>");
	      lblRegister.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	      add(lblRegister, "cell 3 0");
	      
	      lblDstReg = new JLabel("Dst Reg");
	      lblDstReg.setToolTipText("<html>\r\nRegister number of the tag after the<br>\r\ntag transformation is applied.  Analogs<br>\r\nhave a tag transform but digitals do not.\r\n</html>");
	      lblDstReg.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	      add(lblDstReg, "cell 4 0");
	      
	      // Value header in column 5. Its tooltip describes the value as a snapshot, which matches
	      // set() writing it once per call instead of tracking live changes.
	      JLabel lblValue = new JLabel("Value");
	      lblValue.setToolTipText("<html>\r\nValue of the tag at the time the<br>\r\nGet button was clicked.\r\n</html>");
	      lblValue.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	      add(lblValue, "cell 5 0");
	      
	      // "flowx" lets more components share cell 6 0, laid out horizontally after the Units
	      // label.
	      JLabel lblUnits = new JLabel("Units");
	      lblUnits.setToolTipText("<html>\r\nUnit of measure for analog tags and<br>\r\nstate name for digital tags.\r\n</html>");
	      lblUnits.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	      add(lblUnits, "flowx,cell 6 0");
	      
	      // This empty label is added to the same cell as the Units header and carries only a
	      // tooltip. With no text it takes up little or no space beside the header.
	      JLabel lblUnitsNote = new JLabel("");
	      lblUnitsNote.setToolTipText("<html>\r\nUnits of the point.\r\n</html>");
	      lblUnitsNote.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	      add(lblUnitsNote, "cell 6 0");
	      
	      // Alarm header in column 7. Its tooltip lists the three states that set() writes into
	      // the alarm fields.
	      JLabel lblAlarm = new JLabel("Alarm");
	      lblAlarm.setToolTipText("<html>\r\nState of the alarm condition at the time the Get button<br>\r\nwas clicked.  ALARM, OK, or BYPASS.  ALARM means<br>\r\nthe alarm condition has been met.  OK means the alarm<br>\r\ncondition has not been met.  BYPASS means the alarm <br>\r\nhas not been enabled using the Alm check box.\r\n</html>");
	      lblAlarm.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	      add(lblAlarm, "cell 7 0");
	      
	      // Row 1 starts here, and each of the eight rows repeats the same pattern. The checkbox
	      // has no text because the name column beside it identifies the row.
	      row_1 = new JCheckBox("");
	      add(row_1, "cell 0 1");
	      
	      // Name fields are 110 pixels wide, the widest column, and are not editable because set()
	      // is their only writer. Only this first name field sets an explicit left alignment.
	      name_1 = new JTextField();
	      name_1.setHorizontalAlignment(SwingConstants.LEFT);
	      name_1.setEditable(false);
	      name_1.setMinimumSize(new Dimension(110, 20));
	      name_1.setMaximumSize(new Dimension(110, 20));
	      name_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	      add(name_1, "cell 1 1,growx");
	      
	      // Type fields get the same preferred, minimum and maximum size, which pins the column at
	      // 60 pixels whatever the text length.
	      type_1 = new JTextField();
	      type_1.setEditable(false);
	      type_1.setPreferredSize(new Dimension(60, 20));
	      type_1.setMinimumSize(new Dimension(60, 20));
	      type_1.setMaximumSize(new Dimension(60, 20));
	      type_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	      add(type_1, "cell 2 1,growx");
	      
	      // Register numbers are right-aligned so digits line up by place value down the column.
	      reg_1 = new JTextField();
	      reg_1.setHorizontalAlignment(SwingConstants.RIGHT);
	      reg_1.setEditable(false);
	      reg_1.setMinimumSize(new Dimension(50, 20));
	      reg_1.setMaximumSize(new Dimension(50, 20));
	      reg_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	      add(reg_1, "cell 3 1,growx");
	      
	      // The destination register uses the same 50-pixel, right-aligned format as the source
	      // register, so the two columns can be compared at a glance.
	      dst_1 = new JTextField();
	      dst_1.setMinimumSize(new Dimension(50, 20));
	      dst_1.setMaximumSize(new Dimension(50, 20));
	      dst_1.setHorizontalAlignment(SwingConstants.RIGHT);
	      dst_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	      dst_1.setEditable(false);
	      add(dst_1, "cell 4 1,growx");
	      
	      // Value fields are 80 pixels wide, wider than the register columns, because set() fills
	      // them from toString() of the tag and not from a bare integer.
	      val_1 = new JTextField();
	      val_1.setEditable(false);
	      val_1.setPreferredSize(new Dimension(80, 20));
	      val_1.setHorizontalAlignment(SwingConstants.RIGHT);
	      val_1.setMinimumSize(new Dimension(80, 20));
	      val_1.setMaximumSize(new Dimension(80, 20));
	      val_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	      add(val_1, "cell 5 1");
	      
	      // Units fields are 50 pixels wide and left at default alignment. set() fills them from
	      // getUnits().
	      units_1 = new JTextField();
	      units_1.setEditable(false);
	      units_1.setMinimumSize(new Dimension(50, 20));
	      units_1.setMaximumSize(new Dimension(50, 20));
	      units_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	      add(units_1, "cell 6 1,growx");
	      
	      // The alarm field's minimum width of 50 is less than its maximum of 60, so with growx it
	      // can widen up to 60 pixels when the layout has room. set() changes its background
	      // colour as well as its text.
	      alarm_1 = new JTextField();
	      alarm_1.setEditable(false);
	      alarm_1.setMinimumSize(new Dimension(50, 20));
	      alarm_1.setMaximumSize(new Dimension(60, 20));
	      alarm_1.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	      add(alarm_1, "cell 7 1,growx");
	      
	      // Row 2 repeats row 1 in grid row 2. From here on only the cell row index and the field
	      // suffix change, so any edit to one row's styling has to be copied to all eight.
	      row_2 = new JCheckBox("");
	      add(row_2, "cell 0 2");
	      
	      name_2 = new JTextField();
	      name_2.setEditable(false);
	      name_2.setMinimumSize(new Dimension(110, 20));
	      name_2.setMaximumSize(new Dimension(110, 20));
	      name_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	      add(name_2, "cell 1 2,growx");
	      
	      type_2 = new JTextField();
	      type_2.setPreferredSize(new Dimension(60, 20));
	      type_2.setMinimumSize(new Dimension(60, 20));
	      type_2.setMaximumSize(new Dimension(60, 20));
	      type_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	      type_2.setEditable(false);
	      add(type_2, "cell 2 2,growx");
	      
	      reg_2 = new JTextField();
	      reg_2.setHorizontalAlignment(SwingConstants.RIGHT);
	      reg_2.setEditable(false);
	      reg_2.setMinimumSize(new Dimension(50, 20));
	      reg_2.setMaximumSize(new Dimension(50, 20));
	      reg_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	      add(reg_2, "cell 3 2,growx");
	      
	      dst_2 = new JTextField();
	      dst_2.setMinimumSize(new Dimension(50, 20));
	      dst_2.setMaximumSize(new Dimension(50, 20));
	      dst_2.setHorizontalAlignment(SwingConstants.RIGHT);
	      dst_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	      dst_2.setEditable(false);
	      add(dst_2, "cell 4 2,growx");
	      
	      val_2 = new JTextField();
	      val_2.setPreferredSize(new Dimension(80,20));
	      val_2.setHorizontalAlignment(SwingConstants.RIGHT);
	      val_2.setEditable(false);
	      val_2.setMinimumSize(new Dimension(80, 20));
	      val_2.setMaximumSize(new Dimension(80, 20));
	      val_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	      add(val_2, "cell 5 2");
	      
	      units_2 = new JTextField();
	      units_2.setEditable(false);
	      units_2.setMinimumSize(new Dimension(50, 20));
	      units_2.setMaximumSize(new Dimension(50, 20));
	      units_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	      add(units_2, "cell 6 2,growx");
	      
	      alarm_2 = new JTextField();
	      alarm_2.setEditable(false);
	      alarm_2.setMinimumSize(new Dimension(50, 20));
	      alarm_2.setMaximumSize(new Dimension(60, 20));
	      alarm_2.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	      add(alarm_2, "cell 7 2,growx");
	      
	      row_3 = new JCheckBox("");
	      add(row_3, "cell 0 3");
	      
	      name_3 = new JTextField();
	      name_3.setEditable(false);
	      name_3.setMinimumSize(new Dimension(110, 20));
	      name_3.setMaximumSize(new Dimension(110, 20));
	      name_3.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	      add(name_3, "cell 1 3,growx");
	      
	      type_3 = new JTextField();
	      type_3.setPreferredSize(new Dimension(60, 20));
	      type_3.setMinimumSize(new Dimension(60, 20));
	      type_3.setMaximumSize(new Dimension(60, 20));
	      type_3.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	      type_3.setEditable(false);
	      add(type_3, "cell 2 3,growx");
	      
	      reg_3 = new JTextField();
	      reg_3.setHorizontalAlignment(SwingConstants.RIGHT);
	      reg_3.setEditable(false);
	      reg_3.setMinimumSize(new Dimension(50, 20));
	      reg_3.setMaximumSize(new Dimension(50, 20));
	      reg_3.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	      add(reg_3, "cell 3 3,growx");
	      
	      dst_3 = new JTextField();
	      dst_3.setMinimumSize(new Dimension(50, 20));
	      dst_3.setMaximumSize(new Dimension(50, 20));
	      dst_3.setHorizontalAlignment(SwingConstants.RIGHT);
	      dst_3.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	      dst_3.setEditable(false);
	      add(dst_3, "cell 4 3,growx");
	      
	      val_3 = new JTextField();
	      val_3.setPreferredSize(new Dimension(80,20));
	      val_3.setHorizontalAlignment(SwingConstants.RIGHT);
	      val_3.setEditable(false);
	      val_3.setMinimumSize(new Dimension(80, 20));
	      val_3.setMaximumSize(new Dimension(80, 20));
	      val_3.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	      add(val_3, "cell 5 3,growx");
	      
	      units_3 = new JTextField();
	      units_3.setEditable(false);
	      units_3.setMinimumSize(new Dimension(50, 20));
	      units_3.setMaximumSize(new Dimension(50, 20));
	      units_3.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	      add(units_3, "cell 6 3,growx");
	      
	      alarm_3 = new JTextField();
	      alarm_3.setEditable(false);
	      alarm_3.setMinimumSize(new Dimension(50, 20));
	      alarm_3.setMaximumSize(new Dimension(60, 20));
	      alarm_3.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	      add(alarm_3, "cell 7 3,growx");
	      
	      row_4 = new JCheckBox("");
	      add(row_4, "cell 0 4");
	      
	      name_4 = new JTextField();
	      name_4.setEditable(false);
	      name_4.setMinimumSize(new Dimension(110, 20));
	      name_4.setMaximumSize(new Dimension(110, 20));
	      name_4.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	      add(name_4, "cell 1 4,growx");
	      
	      type_4 = new JTextField();
	      type_4.setPreferredSize(new Dimension(60, 20));
	      type_4.setMinimumSize(new Dimension(60, 20));
	      type_4.setMaximumSize(new Dimension(60, 20));
	      type_4.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	      type_4.setEditable(false);
	      add(type_4, "cell 2 4,growx");
	      
	      reg_4 = new JTextField();
	      reg_4.setHorizontalAlignment(SwingConstants.RIGHT);
	      reg_4.setEditable(false);
	      reg_4.setMinimumSize(new Dimension(50, 20));
	      reg_4.setMaximumSize(new Dimension(50, 20));
	      reg_4.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	      add(reg_4, "cell 3 4,growx");
	      
	      dst_4 = new JTextField();
	      dst_4.setMinimumSize(new Dimension(50, 20));
	      dst_4.setMaximumSize(new Dimension(50, 20));
	      dst_4.setHorizontalAlignment(SwingConstants.RIGHT);
	      dst_4.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	      dst_4.setEditable(false);
	      add(dst_4, "cell 4 4,growx");
	      
	      val_4 = new JTextField();
	      val_4.setPreferredSize(new Dimension(80,20));
	      val_4.setHorizontalAlignment(SwingConstants.RIGHT);
	      val_4.setEditable(false);
	      val_4.setMinimumSize(new Dimension(80, 20));
	      val_4.setMaximumSize(new Dimension(80, 20));
	      val_4.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	      add(val_4, "cell 5 4,growx");
	      
	      units_4 = new JTextField();
	      units_4.setEditable(false);
	      units_4.setMinimumSize(new Dimension(50, 20));
	      units_4.setMaximumSize(new Dimension(50, 20));
	      units_4.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	      add(units_4, "cell 6 4,growx");
	      
	      alarm_4 = new JTextField();
	      alarm_4.setEditable(false);
	      alarm_4.setMinimumSize(new Dimension(50, 20));
	      alarm_4.setMaximumSize(new Dimension(60, 20));
	      alarm_4.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	      add(alarm_4, "cell 7 4,growx");
	      
	      row_5 = new JCheckBox("");
	      add(row_5, "cell 0 5");
	      
	      name_5 = new JTextField();
	      name_5.setEditable(false);
	      name_5.setMinimumSize(new Dimension(110, 20));
	      name_5.setMaximumSize(new Dimension(110, 20));
	      name_5.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	      add(name_5, "cell 1 5,growx");
	      
	      type_5 = new JTextField();
	      type_5.setPreferredSize(new Dimension(60, 20));
	      type_5.setMinimumSize(new Dimension(60, 20));
	      type_5.setMaximumSize(new Dimension(60, 20));
	      type_5.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	      type_5.setEditable(false);
	      add(type_5, "cell 2 5,growx");
	      
	      reg_5 = new JTextField();
	      reg_5.setHorizontalAlignment(SwingConstants.RIGHT);
	      reg_5.setEditable(false);
	      reg_5.setMinimumSize(new Dimension(50, 20));
	      reg_5.setMaximumSize(new Dimension(50, 20));
	      reg_5.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	      add(reg_5, "cell 3 5,growx");
	      
	      dst_5 = new JTextField();
	      dst_5.setMinimumSize(new Dimension(50, 20));
	      dst_5.setMaximumSize(new Dimension(50, 20));
	      dst_5.setHorizontalAlignment(SwingConstants.RIGHT);
	      dst_5.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	      dst_5.setEditable(false);
	      add(dst_5, "cell 4 5,growx");
	      
	      val_5 = new JTextField();
	      val_5.setPreferredSize(new Dimension(80,20));
	      val_5.setHorizontalAlignment(SwingConstants.RIGHT);
	      val_5.setEditable(false);
	      val_5.setMinimumSize(new Dimension(80, 20));
	      val_5.setMaximumSize(new Dimension(80, 20));
	      val_5.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	      add(val_5, "cell 5 5,growx");
	      
	      units_5 = new JTextField();
	      units_5.setEditable(false);
	      units_5.setMinimumSize(new Dimension(50, 20));
	      units_5.setMaximumSize(new Dimension(50, 20));
	      units_5.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	      add(units_5, "cell 6 5,growx");
	      
	      alarm_5 = new JTextField();
	      alarm_5.setEditable(false);
	      alarm_5.setMinimumSize(new Dimension(50, 20));
	      alarm_5.setMaximumSize(new Dimension(60, 20));
	      alarm_5.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	      add(alarm_5, "cell 7 5,growx");
	      
	      row_6 = new JCheckBox("");
	      add(row_6, "cell 0 6");
	      
	      name_6 = new JTextField();
	      name_6.setEditable(false);
	      name_6.setMinimumSize(new Dimension(110, 20));
	      name_6.setMaximumSize(new Dimension(110, 20));
	      name_6.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	      add(name_6, "cell 1 6,growx");
	      
	      type_6 = new JTextField();
	      type_6.setPreferredSize(new Dimension(60, 20));
	      type_6.setMinimumSize(new Dimension(60, 20));
	      type_6.setMaximumSize(new Dimension(60, 20));
	      type_6.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	      type_6.setEditable(false);
	      add(type_6, "cell 2 6,growx");
	      
	      reg_6 = new JTextField();
	      reg_6.setHorizontalAlignment(SwingConstants.RIGHT);
	      reg_6.setEditable(false);
	      reg_6.setMinimumSize(new Dimension(50, 20));
	      reg_6.setMaximumSize(new Dimension(50, 20));
	      reg_6.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	      add(reg_6, "cell 3 6,growx");
	      
	      dst_6 = new JTextField();
	      dst_6.setMinimumSize(new Dimension(50, 20));
	      dst_6.setMaximumSize(new Dimension(50, 20));
	      dst_6.setHorizontalAlignment(SwingConstants.RIGHT);
	      dst_6.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	      dst_6.setEditable(false);
	      add(dst_6, "cell 4 6,growx");
	      
	      val_6 = new JTextField();
	      val_6.setPreferredSize(new Dimension(80,20));
	      val_6.setHorizontalAlignment(SwingConstants.RIGHT);
	      val_6.setEditable(false);
	      val_6.setMinimumSize(new Dimension(80, 20));
	      val_6.setMaximumSize(new Dimension(80, 20));
	      val_6.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	      add(val_6, "cell 5 6,growx");
	      
	      units_6 = new JTextField();
	      units_6.setEditable(false);
	      units_6.setMinimumSize(new Dimension(50, 20));
	      units_6.setMaximumSize(new Dimension(50, 20));
	      units_6.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	      add(units_6, "cell 6 6,growx");
	      
	      alarm_6 = new JTextField();
	      alarm_6.setEditable(false);
	      alarm_6.setMinimumSize(new Dimension(50, 20));
	      alarm_6.setMaximumSize(new Dimension(60, 20));
	      alarm_6.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	      add(alarm_6, "cell 7 6,growx");
	      
	      row_7 = new JCheckBox("");
	      add(row_7, "cell 0 7");
	      
	      name_7 = new JTextField();
	      name_7.setEditable(false);
	      name_7.setMinimumSize(new Dimension(110, 20));
	      name_7.setMaximumSize(new Dimension(110, 20));
	      name_7.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	      add(name_7, "cell 1 7,growx");
	      
	      type_7 = new JTextField();
	      type_7.setPreferredSize(new Dimension(60, 20));
	      type_7.setMinimumSize(new Dimension(60, 20));
	      type_7.setMaximumSize(new Dimension(60, 20));
	      type_7.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	      type_7.setEditable(false);
	      add(type_7, "cell 2 7,growx");
	      
	      reg_7 = new JTextField();
	      reg_7.setHorizontalAlignment(SwingConstants.RIGHT);
	      reg_7.setEditable(false);
	      reg_7.setMinimumSize(new Dimension(50, 20));
	      reg_7.setMaximumSize(new Dimension(50, 20));
	      reg_7.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	      add(reg_7, "cell 3 7,growx");
	      
	      dst_7 = new JTextField();
	      dst_7.setMinimumSize(new Dimension(50, 20));
	      dst_7.setMaximumSize(new Dimension(50, 20));
	      dst_7.setHorizontalAlignment(SwingConstants.RIGHT);
	      dst_7.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	      dst_7.setEditable(false);
	      add(dst_7, "cell 4 7,growx");
	      
	      val_7 = new JTextField();
	      val_7.setPreferredSize(new Dimension(80,20));
	      val_7.setHorizontalAlignment(SwingConstants.RIGHT);
	      val_7.setEditable(false);
	      val_7.setMinimumSize(new Dimension(80, 20));
	      val_7.setMaximumSize(new Dimension(80, 20));
	      val_7.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	      add(val_7, "cell 5 7,growx");
	      
	      units_7 = new JTextField();
	      units_7.setEditable(false);
	      units_7.setMinimumSize(new Dimension(50, 20));
	      units_7.setMaximumSize(new Dimension(50, 20));
	      units_7.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	      add(units_7, "cell 6 7,growx");
	      
	      alarm_7 = new JTextField();
	      alarm_7.setEditable(false);
	      alarm_7.setMinimumSize(new Dimension(50, 20));
	      alarm_7.setMaximumSize(new Dimension(60, 20));
	      alarm_7.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	      add(alarm_7, "cell 7 7,growx");
	      
	      row_8 = new JCheckBox("");
	      // Grid row 8 is the last data row, which matches the eight-element arrays and the loop
	      // bound of 8 in set().
	      add(row_8, "cell 0 8");
	      
	      name_8 = new JTextField();
	      name_8.setEditable(false);
	      name_8.setMinimumSize(new Dimension(110, 20));
	      name_8.setMaximumSize(new Dimension(110, 20));
	      name_8.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	      add(name_8, "cell 1 8,growx");
	      
	      type_8 = new JTextField();
	      type_8.setPreferredSize(new Dimension(60, 20));
	      type_8.setMinimumSize(new Dimension(60, 20));
	      type_8.setMaximumSize(new Dimension(60, 20));
	      type_8.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	      type_8.setEditable(false);
	      add(type_8, "cell 2 8,growx");
	      
	      reg_8 = new JTextField();
	      reg_8.setHorizontalAlignment(SwingConstants.RIGHT);
	      reg_8.setEditable(false);
	      reg_8.setMinimumSize(new Dimension(50, 20));
	      reg_8.setMaximumSize(new Dimension(50, 20));
	      reg_8.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	      add(reg_8, "cell 3 8,growx");
	      
	      dst_8 = new JTextField();
	      dst_8.setMinimumSize(new Dimension(50, 20));
	      dst_8.setMaximumSize(new Dimension(50, 20));
	      dst_8.setHorizontalAlignment(SwingConstants.RIGHT);
	      dst_8.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	      dst_8.setEditable(false);
	      add(dst_8, "cell 4 8,growx");
	      
	      val_8 = new JTextField();
	      val_8.setPreferredSize(new Dimension(80,20));
	      val_8.setHorizontalAlignment(SwingConstants.RIGHT);
	      val_8.setEditable(false);
	      val_8.setMinimumSize(new Dimension(80, 20));
	      val_8.setMaximumSize(new Dimension(80, 20));
	      val_8.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	      add(val_8, "cell 5 8,growx");
	      
	      units_8 = new JTextField();
	      units_8.setEditable(false);
	      units_8.setMinimumSize(new Dimension(50, 20));
	      units_8.setMaximumSize(new Dimension(50, 20));
	      units_8.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	      add(units_8, "cell 6 8,growx");
	      
	      alarm_8 = new JTextField();
	      alarm_8.setEditable(false);
	      alarm_8.setMinimumSize(new Dimension(50, 20));
	      alarm_8.setMaximumSize(new Dimension(60, 20));
	      alarm_8.setFont(new Font("Segoe UI", Font.PLAIN, 12));
	      add(alarm_8, "cell 7 8,growx");
	}

	/**
	 * Copies tag data into the eight rows for page ix. The list is read on every call, so calling
	 * again after the tags change refreshes the display. Like every Swing component update, it
	 * belongs on the event dispatch thread.
	 */
	public void set() {
	   
	   // Parallel arrays let one loop index reach every widget of a row. The order of each
	   // initializer must stay 1 to 8, or data would land in the wrong row.
	   JCheckBox[] rows = {row_1, row_2, row_3, row_4, row_5, row_6, row_7, row_8};
      JTextField[] names = {name_1, name_2, name_3, name_4, name_5, name_6, name_7, name_8};
      JTextField[] type = {type_1, type_2, type_3, type_4, type_5, type_6, type_7, type_8};
      JTextField[] regs = {reg_1,reg_2,reg_3,reg_4,reg_5,reg_6,reg_7,reg_8};
      JTextField[] dst = {dst_1,dst_2,dst_3,dst_4,dst_5,dst_6,dst_7,dst_8};
      JTextField[] units = {units_1,units_2,units_3,units_4,units_5,units_6,units_7,units_8};
      JTextField[] vals = {val_1,val_2,val_3,val_4,val_5,val_6,val_7,val_8};
      JTextField[] alarms = {alarm_1,alarm_2,alarm_3,alarm_4,alarm_5,alarm_6,alarm_7,alarm_8};
      
      // Offset of the first tag on this page. For example, ix = 2 gives k = 16, so display rows 0
      // to 7 show Tags entries 16 to 23.
      int k = 8*this.ix;
      
      
      // Always visits all eight rows, so every row is either filled or cleared and no text from an
      // earlier call is left behind.
      for (int i = 0; i < 8; i++) {
         
         // Rows past the end of the list take the else branch. With k = 16 and Tags.size() = 20,
         // rows 0 to 3 show entries 16 to 19 and rows 4 to 7 are blanked. With an empty list,
         // every row is blanked.
         if (i + k < Tags.size()) {
            
            // Re-enables the checkbox, which an earlier call with a shorter list may have
            // disabled.
            rows[i].setEnabled(true);
            names[i].setText(Tags.get(i+k).name);
            // Moves the caret back to the start, so a name longer than the 110-pixel field shows
            // its beginning rather than its end.
            names[i].setCaretPosition(0);
            // The full name goes in the tooltip because the fixed-width field can cut it off.
            names[i].setToolTipText(Tags.get(i+k).name);
            type[i].setText(Tags.get(i+k).getRegType());
            // Register numbers are converted to text with Integer.toString, so negative values
            // show with a minus sign.
            regs[i].setText(Integer.toString(Tags.get(i+k).getReg()));
            dst[i].setText(Integer.toString(Tags.get(i+k).getDst()));
            units[i].setText(Tags.get(i+k).getUnits());
            // Value text comes from the tag's own toString(), so any formatting is decided by the
            // tag and not by this panel.
            vals[i].setText(Tags.get(i+k).toString());
            // isAlarm() returns an int code: ALARM on pink, OK on green, BYPASS on yellow.
            if (Tags.get(i+k).isAlarm() == Tag.ALARM) {
               alarms[i].setBackground(new Color(0xFFCCCC));
               alarms[i].setText("ALARM");
            } else if (Tags.get(i+k).isAlarm() == Tag.OK){
               alarms[i].setBackground(new Color(0xCCFFCC));
               alarms[i].setText("OK");
            } else if (Tags.get(i+k).isAlarm() == Tag.BYPASS){
               alarms[i].setBackground(new Color(0xFFFFCC));
               alarms[i].setText("BYPASS");
            } else {
               // Any code other than ALARM, OK or BYPASS blanks the field and sets the background
               // to null, which removes a colour left by an earlier call.
               alarms[i].setText(null);
               alarms[i].setBackground(null);
            }
         
         } else {
         
            // Disabling the checkbox blocks user clicks but keeps its selected state, so a box
            // ticked before the list shrank stays selected while disabled.
            rows[i].setEnabled(false);
            // Setting text to null leaves the field empty. The name tooltip is cleared as well, so
            // no old name appears on hover.
            names[i].setText(null);
            names[i].setToolTipText(null);
            type[i].setText(null);
            regs[i].setText(null);
            dst[i].setText(null);
            units[i].setText(null);
            vals[i].setText(null);
            alarms[i].setText(null);
            // Removes the alarm colour as well as the text, so an empty row does not keep the red,
            // green or yellow left by an earlier call.
            alarms[i].setBackground(null);
         
         }
         
      }
   
   }
	
}
