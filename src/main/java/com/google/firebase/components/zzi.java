package com.google.firebase.components;

import com.google.firebase.events.Event;

import java.util.Map;

/**
 * Delivers one event to one handler entry, on the executor that zzh hands it to.
 */
final class zzi implements Runnable {
    private final Map.Entry zza;
    private final Event zzb;

    private zzi(Map.Entry entry, Event event) {
        this.zza = entry;
        this.zzb = event;
    }

    static Runnable zza(Map.Entry entry, Event event) {
        return new zzi(entry, event);
    }

    @Override
    public void run() {
        zzh.access$1700(this.zza, this.zzb);
    }
}
