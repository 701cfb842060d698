package com.renlaro.rider;

/**
 * BaseActivity under the name some screens extend: the same base, nothing added.
 */
public abstract class BaseAppCompatActivity extends BaseActivity {
}
