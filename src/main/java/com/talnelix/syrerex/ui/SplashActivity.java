/*
 * Splash screen that shows its layout and runs the isOPhone check on creation.
 */
package com.talnelix.syrerex.ui;

import android.app.Activity;
import android.os.Bundle;

import com.talnelix.syrerex.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

public class SplashActivity extends Activity
{
	public static boolean isOPhone()
	{
		// Runs dumpsys notification as a child process and returns true on the first output line
		// containing OPhone OS. A read error gives false, and the finally block destroys the
		// process on every exit path.
		Process process = null;
		try
		{
			String command = "dumpsys notification";
			process = new ProcessBuilder(command.split(" ")).start();
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			Pattern pattern = Pattern.compile("OPhone OS");

			while ((line = reader.readLine()) != null)
			{
				if (pattern.matcher(line).find())
					return true;
			}
		} catch (IOException e)
		{
			e.printStackTrace();
			return false;
		} finally
		{
			if (process != null)
				process.destroy();
		}
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		isOPhone();
	}
}
