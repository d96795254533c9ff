/*
 * A generic two-list picker: items move between a left list and a right list through four buttons
 * that move the selected items or every item in either direction. Callers fill and read the two
 * sides through getSourceItems and getTargetItems, which return the lists the views display, so
 * each button's move shows up there at once. Each move appends to the receiving list and then
 * removes from the sending one.
 */
package com.velnedex.satscada.component;

import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;

public class ListSelectionView<T> extends HBox {

    private final VBox srcVbox;
    private final Label srcHeader;
    private final ListView<T> srcView;
    private final VBox btnVbox;
    private final Button to;
    private final Button allTo;
    private final Button from;
    private final Button allFrom;
    private final VBox dstVbox;
    private final Label dstHeader;
    private final ListView<T> dstView;

    public ListSelectionView() {
        super();

        //Source list
        srcVbox = new VBox();
        srcHeader = new Label();
        srcView = new ListView<>();
        // Multiple selection lets one press of the single-arrow buttons move several items at
        // once.
        srcView.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);

        // Buttons between source and destination lists
        btnVbox = new VBox();
        to = new Button();
        // An unbounded max width lets each button stretch to the column's width, so all four come
        // out equally wide.
        to.setMaxWidth(Double.MAX_VALUE);
        allTo = new Button();
        allTo.setMaxWidth(Double.MAX_VALUE);
        from = new Button();
        from.setMaxWidth(Double.MAX_VALUE);
        allFrom = new Button();
        allFrom.setMaxWidth(Double.MAX_VALUE);

        //Destination list
        dstVbox = new VBox();
        dstHeader = new Label();
        dstView = new ListView<>();
        dstView.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);


        //Setting properties
        setPrefHeight(247);
        setPrefWidth(543);

        setLayoutX(23);
        setLayoutY(23);
        setSpacing(10.0);

        srcVbox.setSpacing(5.0);

        srcHeader.setPrefHeight(17.0);
        srcHeader.setPrefWidth(200.0);
        srcHeader.setText("Available");
        
        // Negative infinity is JavaFX's use-preferred-size marker, so the button column never
        // shrinks narrower than its buttons.
        btnVbox.setMinWidth(Double.NEGATIVE_INFINITY);
        btnVbox.setSpacing(5.0);
        
        // With mnemonic parsing off, an underscore in the button text is shown as is rather than
        // marking a keyboard shortcut.
        to.setMnemonicParsing(false);
        to.setOnAction(actionEvent -> to(actionEvent));
        to.setText(">");
        
        allTo.setMnemonicParsing(false);
        allTo.setOnAction((ActionEvent actionEvent) -> allTo(actionEvent));
        allTo.setText("≫");
        allTo.setFont(new Font(11.0));
        
        from.setMnemonicParsing(false);
        from.setOnAction((ActionEvent actionEvent) -> from(actionEvent));
        from.setText("<");
        
        allFrom.setMnemonicParsing(false);
        allFrom.setOnAction((ActionEvent actionEvent) -> allFrom(actionEvent));
        allFrom.setText("≪");
        allFrom.setFont(new Font(11.0));
        // The 25 top padding clears the 17-high header plus the 5 spacing (22), so the buttons
        // start just below the top edge of the lists.
        btnVbox.setPadding(new Insets(25.0, 0.0, 0.0, 0.0));

        dstVbox.setSpacing(5.0);

        dstHeader.setPrefHeight(17.0);
        dstHeader.setPrefWidth(200.0);
        dstHeader.setText("Selected");
        
        srcVbox.getChildren().add(srcHeader);
        srcVbox.getChildren().add(srcView);

        // Children are added left to right: source column, buttons, then destination column.
        getChildren().add(srcVbox);

        btnVbox.getChildren().add(to);
        btnVbox.getChildren().add(allTo);
        btnVbox.getChildren().add(from);
        btnVbox.getChildren().add(allFrom);

        getChildren().add(btnVbox);

        dstVbox.getChildren().add(dstHeader);
        dstVbox.getChildren().add(dstView);

        getChildren().add(dstVbox);
        
    }

    /**
     * Adding before removing matters, because removing items from the source also drops them from
     * its live selection, so the reverse order would move nothing; e.g. source [A,B,C] with B
     * selected gives destination [...,B] and source [A,C].
     */
    private void to(ActionEvent actionEvent) {
        ObservableList<T> src = srcView.getSelectionModel().getSelectedItems();
        dstView.getItems().addAll(src);
        // removeAll drops every equal element, so duplicates of a moved item also leave the source
        // even if unselected.
        srcView.getItems().removeAll(src);
    }

    private void allTo(ActionEvent actionEvent) {
        ObservableList<T> src = srcView.getItems();
        // The view's items can be set to null, in which case there is nothing to move.
        if (src == null) return;
        dstView.getItems().addAll(src);
        srcView.getItems().removeAll(src);

    }

    private void from(ActionEvent actionEvent) {
        ObservableList<T> dst = dstView.getSelectionModel().getSelectedItems();
        srcView.getItems().addAll(dst);
        dstView.getItems().removeAll(dst);

    }

    private void allFrom(ActionEvent actionEvent) {
        ObservableList<T> dst = dstView.getItems();
        if (dst == null) return;
        srcView.getItems().addAll(dst);
        dstView.getItems().removeAll(dst);
    }

    public void setSourceHeader(String s) {
        srcHeader.setText(s);
    }

    public void setTargetHeader(String s) {
        dstHeader.setText(s);
    }

    /**
     * Returns the displayed list itself, so adding to it fills the left side directly.
     */
    public ObservableList<T> getSourceItems() {
        return srcView.getItems();
    }

    public ObservableList<T> getTargetItems() {
        return dstView.getItems();
    }

}
