// Stand-in for the attribution SDK's AdjustEventSuccess result; nothing is ever reported here.
package com.adjust.sdk;

public class AdjustEventSuccess {
}
