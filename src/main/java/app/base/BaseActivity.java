package app.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Common base of the editor screens; everything comes from AppCompatActivity.
 */
public abstract class BaseActivity extends AppCompatActivity {
}
