/*
 * Flutter host activity that adds no behaviour of its own.
 */
package cn.net.solvono.jjcode.client;

import io.flutter.embedding.android.FlutterActivity;

public class MainActivity extends FlutterActivity {
}
