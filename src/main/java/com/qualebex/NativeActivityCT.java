package com.qualebex;

import android.app.NativeActivity;

// Hosts the game's native engine, whose library is not part of this project; the manifest joins it.
public class NativeActivityCT extends NativeActivity
{
}
