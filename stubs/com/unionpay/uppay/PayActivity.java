// Stand-in for UnionPay's pay activity (billing, not rebuilt): named only as a class.
package com.unionpay.uppay;

import android.app.Activity;

public class PayActivity extends Activity {
}
