/*
 * Pairs a pack name with the reason it failed, built from an EngineStatus, a plain string or an
 * exception.
 */
package com.st.microxplorer.plugins.thirdparty.engine;

import com.st.microxplorer.plugins.thirdparty.util.SwPackException;

public class PackFailure {
    public final String pack;
    public final String reason;
    
    public PackFailure(final String pack, final String reason) {
        this.pack = pack;
        this.reason = reason;
    }

    public static PackFailure create(final String pack, final EngineStatus status) {
        return new PackFailure(pack, status.message);
    }
    
    /**
     * Known exception types supply their own pack and reason. Anything else becomes pack "unknown"
     * with the exception's message, and a null exception throws NullPointerException.
     */
    public static PackFailure create(final Exception exception) {
        if(exception instanceof PackLoader.PackLoaderException) {
            PackLoader.PackLoaderException e = (PackLoader.PackLoaderException) exception;
            return new PackFailure(e.target, e.type.detail);
        }
        if(exception instanceof SwPackException) {
            SwPackException e = (SwPackException) exception;
            return new PackFailure(e.packName, e.status.message);
        }
        return new PackFailure("unknown", exception.getMessage());
    }
    
    public static PackFailure create(final String pack, final String reason) {
        return new PackFailure(pack, reason);
    }
    
    @Override
    public String toString() {
        return String.format("Failure with pack %s: %s", pack, reason);
    }
}
