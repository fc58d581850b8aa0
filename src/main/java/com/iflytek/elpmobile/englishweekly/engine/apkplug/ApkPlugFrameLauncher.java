/*
 * Starts the apkplug OSGi framework on a background thread, installs every readable .apk in the
 * plugin directory into it, and then registers an ExamServiceImpl under the IExamService name in
 * its system bundle context. The running framework lives in one static field shared by start,
 * getFrameInstance and shutDown. Callers therefore see null until the background thread has
 * finished starting it.
 */
package com.iflytek.elpmobile.englishweekly.engine.apkplug;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.iflytek.elpmobile.englishweekly.simexam.osgi.service.IExamService;
import com.iflytek.elpmobile.englishweekly.simexam.osgi.serviceImpl.ExamServiceImpl;
import com.iflytek.elpmobile.englishweekly.utils.BaseGlobalVariablesUtil;

import java.io.File;

import org.apkplug.app.FrameworkFactory;
import org.apkplug.app.FrameworkInstance;
import org.osgi.framework.BundleContext;

/**
 * apkplug 框架启动类
 */
public class ApkPlugFrameLauncher {

	/**
	 * Set by the loader thread and cleared by shutDown; after a shutDown the next start builds a
	 * new framework.
	 */
	private static FrameworkInstance S_ExamFrame = null;

	public static void  start(Context appContext)
	{
		// Returns at once: starting the framework, installing plugins and registering the service
		// all happen on this new thread.
		Thread frameLoadThread = new Thread( new ApkPlugFrameRunnable(appContext) );
		frameLoadThread.start();
	}

	public static FrameworkInstance getFrameInstance()
	{
		return S_ExamFrame;
	}

	public static void shutDown()
	{
		if( S_ExamFrame != null )
		{
			S_ExamFrame.shutdown();
			S_ExamFrame = null;
		}
	}

	private static class ApkPlugFrameRunnable implements Runnable
	{
		private Context appContext = null;

		public ApkPlugFrameRunnable(Context context)
		{
			appContext = context;
		}

		@Override
		public void run()
		{
			try
			{
				// An already running framework is reused, so a repeated start only installs the
				// plugins again and registers the service again.
				if( S_ExamFrame == null )
					S_ExamFrame = FrameworkFactory.getInstance().start( null,  appContext );

				BundleContext context = S_ExamFrame.getSystemBundleContext();

				InstallBundle bundle = new InstallBundle( context );
				File  file = new File( BaseGlobalVariablesUtil.getPluginPath() );

				if( file.exists() )
				{
					File[] files = file.listFiles();

					for( final File f : files )
					{
						if(f.getName().endsWith(".apk") )
						{
							String filePath =  BaseGlobalVariablesUtil.getPluginPath() + File.separator + f.getName();
							PackageManager pm = appContext.getPackageManager();
							PackageInfo packageInfo = pm.getPackageArchiveInfo( filePath,
									PackageManager.GET_ACTIVITIES);
							// Archives the package manager cannot parse are skipped, since their
							// versionName, which is passed to install, cannot be read.
							if( packageInfo == null )
								continue;
							String version = packageInfo.versionName;
							bundle.install( context, f, version, null, 2, true );
						}
					}
				}
			}
			catch (Exception e)
			{
				// Any failure while starting or installing ends the thread here, so the exam
				// service is never registered in that case.
				e.printStackTrace();
				return;
			}

			//注册服务
			S_ExamFrame.getSystemBundleContext().registerService(IExamService.class.getName(), new ExamServiceImpl(), null);
		}
	}
}
