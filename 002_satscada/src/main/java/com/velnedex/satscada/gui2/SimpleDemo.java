/*
 * Standalone JavaFX application that opens a 300 by 250 window showing a tree inside an
 * AnchorPane: a root node "Root" with two children, "A" and "B". main hands control to launch,
 * which calls start on the JavaFX thread.
 */
package com.velnedex.satscada.gui2;

import javafx.application.Application;
import javafx.scene.Scene;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

public class SimpleDemo extends Application {
 public static void main(final String[] args) {
  launch(args);
 }

 @Override
 public void start(final Stage primaryStage) {
     //create a tree item
     TreeItem<String> rootItem = new TreeItem<String> ("Root");
     // Expanded so that A and B are visible without clicking the root.
     rootItem.setExpanded(true);
     //add some item
     TreeItem<String> item = new TreeItem<String> ("A");
     rootItem.getChildren().add(item);
     //add another
     item = new TreeItem<String> ("B");
     rootItem.getChildren().add(item);
     //create the tree from the items
     TreeView<String> tree = new TreeView<String> (rootItem);
     AnchorPane root = new AnchorPane();
     root.getChildren().add(tree);
     //create a scene
     primaryStage.setScene(new Scene(root, 300, 250));
     primaryStage.show();
 }
}
