package org.cocos2dx.lib;

/**
 * Stand-in for the engine's Java-to-JavaScript bridge. Nothing evaluates JavaScript here: the
 * script is printed as the game would receive it.
 */
public class Cocos2dxJavascriptJavaBridge {

    public static int evalString(String script) {
        System.out.println("evalString: " + script);
        return 1;
    }
}
