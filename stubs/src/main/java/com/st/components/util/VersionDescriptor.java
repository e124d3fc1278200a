package com.st.components.util;

/**
 * Stands in for the host program's version type: a semantic version
 * {@code major.minor.patch[-pre][+build]} (leading 'v' allowed, missing parts are 0) ordered as
 * semver orders it; {@link #toString()} gives the original text.
 */
public class VersionDescriptor implements Comparable<VersionDescriptor> {
    public Integer major;
    public Integer minor;
    public Integer patch;
    public boolean isPreRelease;
    private final String preRelease;
    private final String text;

    public VersionDescriptor(String version) {
        text = version;
        String rest = version == null ? "" : version.trim();
        if (rest.startsWith("v") || rest.startsWith("V")) {
            rest = rest.substring(1);
        }
        int plus = rest.indexOf('+');
        if (plus >= 0) {
            rest = rest.substring(0, plus);
        }
        int dash = rest.indexOf('-');
        preRelease = dash >= 0 ? rest.substring(dash + 1) : "";
        isPreRelease = !preRelease.isEmpty();
        String[] parts = (dash >= 0 ? rest.substring(0, dash) : rest).split("\\.");
        major = number(parts, 0);
        minor = number(parts, 1);
        patch = number(parts, 2);
    }

    /** @return the value of the leading digits of part {@code i}, 0 when none */
    private static Integer number(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("^(\\d*).*$", "$1") : "";
        try {
            return digits.isEmpty() ? 0 : Integer.valueOf(digits);
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }

    @Override
    public int compareTo(VersionDescriptor other) {
        int result = major.compareTo(other.major);
        result = result != 0 ? result : minor.compareTo(other.minor);
        result = result != 0 ? result : patch.compareTo(other.patch);
        if (result != 0 || isPreRelease != other.isPreRelease) {
            return result != 0 ? result : (isPreRelease ? -1 : 1);
        }
        String[] mine = preRelease.split("\\.");
        String[] theirs = other.preRelease.split("\\.");
        for (int i = 0; i < Math.min(mine.length, theirs.length) && result == 0; i++) {
            boolean myNumber = mine[i].matches("\\d+");
            boolean theirNumber = theirs[i].matches("\\d+");
            if (myNumber && theirNumber) {
                result = new java.math.BigInteger(mine[i]).compareTo(new java.math.BigInteger(theirs[i]));
            } else if (myNumber || theirNumber) {
                result = myNumber ? -1 : 1;
            } else {
                result = mine[i].compareToIgnoreCase(theirs[i]);
            }
        }
        return result != 0 ? Integer.signum(result) : Integer.compare(mine.length, theirs.length);
    }

    public boolean isLowerThan(VersionDescriptor other) {
        return compareTo(other) < 0;
    }

    public boolean isHigherThan(VersionDescriptor other) {
        return compareTo(other) > 0;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof VersionDescriptor && compareTo((VersionDescriptor) other) == 0;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(major, minor, patch, isPreRelease);
    }

    @Override
    public String toString() {
        return text;
    }
}
