package android.support.v7.app;

/**
 * Stand-in: the support library's deprecated alias of AppCompatActivity, which the library dropped in 26.0.0.
 * The code both extends it and calls the generic findViewById that AppCompatActivity gained in 26.0.0, so the
 * build takes appcompat-v7 27.0.2 and this alias.
 */
@Deprecated
public class ActionBarActivity extends AppCompatActivity {
}
