/*
 * Tab root manager that picks the first screen from the stored learning and native language codes,
 * then hands the activity a list of archives to fetch. The constructor runs manageViews only for
 * tab index 0. A change to the RESET_LANGUAGE_CODE preference reruns it once the activity's
 * database accessor exists. Missing or too-short codes lead to a language chooser; otherwise the
 * main menu opens with the native language's id.
 */
package com.miletor.zh;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ViewAnimator;

import com.custom.tab.AbstractTabRootManager;
import com.miletor.utils.Constants;
import com.miletor.utils.DownloadInfo;
import com.miletor.utils.Utils;
import com.miletor.viewcontrollers.ChooseLearningAndNativeLanguageViewController;
import com.miletor.viewcontrollers.ChooseNativeLanguageViewController;
import com.miletor.viewcontrollers.MainMenuViewController;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class FiftyLangTRM extends AbstractTabRootManager{

	public FiftyLangTRM(FiftyLanguagesActivity activity, LayoutInflater layoutInflater, ViewAnimator viewAnimator, int tabIndex) {
		super(activity, layoutInflater, viewAnimator);
		switch (tabIndex) {
		case 0:
			try {
				manageViews();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 1:
			break;
		}
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		super.onSharedPreferenceChanged(sharedPreferences, key);
		if("RESET_LANGUAGE_CODE".equals(key)){
			if(getActivity().getDatabaseAccessor() == null)
				return;

			manageViews();
		}

	}
	
	private void manageViews(){
		try{
			String llc = Utils.getLearingLanguageCode();
			String nlc = Utils.getUserNativeLanguageCode();
			
			// Mono-lingual builds always learn ZH, so only the native code can be unset.
			if(Constants.IS_MONO_LINGUAL)
				llc = "ZH";
			
			// A code shorter than two characters counts as unset.
			if(llc == null || nlc == null  || llc.length() < 2 || nlc.length() < 2){
				if(Constants.IS_MONO_LINGUAL){
					pushViewControllerClearingAll(new ChooseNativeLanguageViewController(this));
				}else{
					pushViewControllerClearingAll(new ChooseLearningAndNativeLanguageViewController(this));
				}
			}else{
				Utils.setTypeface(Utils.getTypeface(getActivity(), nlc));
				Utils.setGravity(getActivity(), nlc);
				Bundle bundle = new Bundle();
				// The main menu receives the database id of the native language, looked up by its
				// code.
				bundle.putString("SELECTED_LANGUAGE_ID", getActivity().getDatabaseAccessor().getLanguageId(Utils.getUserNativeLanguageCode()));
				pushViewControllerClearingAll(new MainMenuViewController(this, bundle));
			}
			

			// Downloads are queued even when a chooser was just pushed, as long as a learning code
			// exists; in mono-lingual builds that is always ZH.
			if(llc != null){
				JSONObject jAlphabteInfo = null;
				String vPrefix = null;
				getActivity().isLicensed(llc);
				List<DownloadInfo> downloadInfos = new ArrayList<DownloadInfo>();
				jAlphabteInfo = getActivity().getDatabaseAccessor().getAlphabetInfo(llc);
				if(jAlphabteInfo != null){
					// E.g. learning code ZH gives the prefix "alphabet_ZH"; optString yields an
					// empty string for missing keys, so the length checks skip absent URLs.
					vPrefix = String.format(Locale.ENGLISH,"alphabet_%s", new Object[]{llc});
					String imagesUrl = jAlphabteInfo.optString("imagesUrl");
					String audiosUrl = jAlphabteInfo.optString("audiosUrl");
					if(imagesUrl != null && imagesUrl.length() > 0)
						downloadInfos.add(new DownloadInfo(imagesUrl, vPrefix,null, llc));
					if(audiosUrl != null && audiosUrl.length() > 0)
						downloadInfos.add(new DownloadInfo(audiosUrl, vPrefix,null, llc));
				}
				
				// ten lesson audio archives per learning language
				for(int i=0; i<10; i++)
					downloadInfos.add(new DownloadInfo(String.format(Locale.ENGLISH,"http://audio-files.example/50languages/soundzip/%s%02d.zip", new Object[]{llc,(i+1)}), "",null, llc));

				// Vocabulary images are shared by all languages, while audio is fetched for both
				// the learning and the native code. Each audio archive has its own preference key
				// suffixed by the code, e.g. ZH and EN give KEY_VOCAB_AUDIO_FILES_DOWNLOAD_2ZH and
				// KEY_VOCAB_AUDIO_FILES_DOWNLOAD_2EN.
				downloadInfos.add(new DownloadInfo(Constants.getVocabImgUrl(getActivity()),"vocab_","KEY_VOCAB_FILES_DOWNLOAD_2","VOCAB"));
				downloadInfos.add(new DownloadInfo(String.format(Locale.ENGLISH,"http://vocab-files.example/50languages/vocabulary/%smp3.zip", new Object[]{llc}), llc+"vocab_","KEY_VOCAB_AUDIO_FILES_DOWNLOAD_2"+llc,llc));
				downloadInfos.add(new DownloadInfo(String.format(Locale.ENGLISH,"http://vocab-files.example/50languages/vocabulary/%smp3.zip", new Object[]{nlc}), nlc+"vocab_","KEY_VOCAB_AUDIO_FILES_DOWNLOAD_2"+nlc,nlc));
				getActivity().downloadAndUnzipFiles(downloadInfos);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

}
