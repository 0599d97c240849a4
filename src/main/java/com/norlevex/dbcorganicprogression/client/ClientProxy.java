package com.norlevex.dbcorganicprogression.client;

import com.norlevex.dbcorganicprogression.CommonProxy;

import cpw.mods.fml.common.FMLCommonHandler;

import net.minecraftforge.common.MinecraftForge;

public class ClientProxy extends CommonProxy {
    @Override
    public void init() {
        // Render events arrive on the Forge bus and tick events on the FML bus, hence the
        // different buses.
        MinecraftForge.EVENT_BUS.register(new OrganicProgressionHudOverlay());
        FMLCommonHandler.instance().bus().register(new KiChargeKeyTracker());
    }
}
