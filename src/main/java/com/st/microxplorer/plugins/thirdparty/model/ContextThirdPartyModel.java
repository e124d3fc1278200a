/*
 * Third-party model bound to one MCU Context: matching IPs, pack verification and API selection
 * are all evaluated with that context, and third-party packs are stamped with its short name when
 * registered.
 */
package com.st.microxplorer.plugins.thirdparty.model;

import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.Middleware;
import com.st.microxplorer.plugins.thirdparty.engine.Engine;
import com.st.microxplorer.plugins.thirdparty.preferences.PackPreferences;
import com.st.microxplorer.plugins.thirdparty.xml.XmlIntegratedPack;

import java.util.List;

public class ContextThirdPartyModel extends ThirdPartyModel {

    private final Context context;

    public ContextThirdPartyModel(Mcu mcu, Context context, PackPreferences prefs, Engine engine) {
        // The context is passed to the parent constructor as well as kept here.
        super(mcu, prefs, engine, context);
        this.context = context;
    }

    @Override
    protected List<Middleware> getMatchingIps(XmlIntegratedPack intPack) {
        return intPack.getMatchingIps(mcu, context);
    }

    @Override
    protected void registerPack(ModelPack pack) {
        // Parent registration runs first; only ModelThirdPartyPack instances receive the context
        // short name.
        super.registerPack(pack);
        if (pack instanceof ModelThirdPartyPack) {
            pack.setContextShortName(context.getShortName());
        }
    }

    @Override
    protected void checkIfVerified(ModelPack pack) {
        pack.checkIfVerified(mcu, context);
    }

    @Override
    public void selectApi(ModelComponent selectedComponent) {
        // The context short name is the last argument and identifies which context the API is
        // selected for.
        apiManager.selectApi(selectedComponent.getPackFullName(), selectedComponent.getPdscClass(),
                selectedComponent.getGroup(), selectedComponent.getApiVersion(),
                context.getShortName());
    }

    public Context getContext() {
        return context;
    }

}
