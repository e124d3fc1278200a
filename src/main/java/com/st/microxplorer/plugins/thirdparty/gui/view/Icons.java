package com.st.microxplorer.plugins.thirdparty.gui.view;

import com.st.microxplorer.plugins.thirdparty.model.DependencyResolutionStatus;

import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Icons of the third party dialog. The art is not shipped with the plug-in, so every constant
 * gives a blank (fully transparent) square placeholder of the requested size; the constants keep
 * the rows and labels aligned as if the images were there.
 */
public enum Icons {

    COMPONENT_TREE_COLLAPSE,
    COMPONENT_TREE_EXPAND,
    DEPENDENCY_NOT_SOLVED,
    DEPENDENCY_PROPOSED_SOLUTION,
    DEPENDENCY_SOLUTION_NOT_USED,
    DEPENDENCY_SOLUTION_PROPOSED,
    DEPENDENCY_SOLUTION_SELECTED,
    DEPENDENCY_SOLVED,
    DEPENDENCY_SOLVED_SOLUTION,
    DEPENDENCY_WITHOUT_SOLUTION,
    EMPTY_SPACE,
    PACK_NOT_VERIFIED_ON_MCU,
    PACK_UNKNOWN,
    API_USED,
    API_NOT_USED;

    /** Icon sizes in pixels. */
    public static final int ICON_SMALLER = 12;
    public static final int ICON_SMALL = 16;
    public static final int ICON_LARGE = 32;

    /** One icon per requested size, built on first use. */
    private final Map<Integer, Icon> iconsBySize = new HashMap<>();

    public Icon getIcon(int size) {
        return iconsBySize.computeIfAbsent(size,
                s -> new ImageIcon(new BufferedImage(s, s, BufferedImage.TYPE_INT_ARGB)));
    }

    /**
     * Icon telling whether an API (or any API of a pack) is used.
     */
    public static Icon getApiUsageIcon(boolean used, int size) {
        return (used ? API_USED : API_NOT_USED).getIcon(size);
    }

    /**
     * Icon of a dependency resolution: solved, solvable inside the pack, solvable only outside
     * the pack, not solved; EMPTY gives the blank spacer.
     */
    public static Icon getResolutionIcon(DependencyResolutionStatus resolution, int size) {
        switch (resolution) {
        case SOLVED:
            return DEPENDENCY_SOLVED.getIcon(size);
        case SOLVED_WITH_INTERNAL_SOLUTION:
            return DEPENDENCY_PROPOSED_SOLUTION.getIcon(size);
        case SOLVED_WITHOUT_INTERNAL_SOLUTION:
            return DEPENDENCY_SOLUTION_PROPOSED.getIcon(size);
        case NOT_SOLVED:
            return DEPENDENCY_NOT_SOLVED.getIcon(size);
        default:
            return EMPTY_SPACE.getIcon(size);
        }
    }
}
