// Stand-in for cocos2d's Scene (old cocos2d-android API): the root node that the Director runs.
package org.cocos2d.nodes;

public class Scene extends CocosNode {

    public static Scene node_2() {
        return new Scene();
    }
}
