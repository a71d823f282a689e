// Page-side bridge: window.BSL.xxx(...) calls the app's window.local_telvolio_obj.xxx(...).
(function () {
    var names = [
        'getDescription', 'getCharset', 'injectOk', 'share', 'shareImage', 'shareCutImage',
        'shareMultiImage', 'shareImageByPlatform', 'pay', 'login', 'qrcoder', 'qrcoderWithCallback',
        'cleanCache', 'getBuild', 'setScreenOrientation', 'awakeOtherWebview', 'controllNavigateLayout',
        'controlBottomTabLayout', 'controlLeftMenuLayout', 'copyUrlToClipboard', 'copyText',
        'getDeviceIdentifier', 'registerPush', 'registerPushTag', 'getLocation', 'readImageUrl',
        'openImage', 'ctrlNavLeftBtnFun', 'ctrlNavRightBtnFun', 'fingerprint', 'checkAppInstalled',
        'openApp', 'getWifiSSID', 'setBrightness', 'navbarColor', 'tabbarColor', 'hideStateBar',
        'getClipboardText', 'getCacheSize', 'getVolume', 'setVolume', 'getMusicVolume', 'setMusicVolume',
        'msgRing', 'checkBDMap', 'openBDMap', 'navBDMap', 'checkGDMap', 'openGDMap', 'navGDMap',
        'checkGGMap', 'openGGMap', 'navGGMap', 'checkTXMap', 'openTXMap', 'navTXMap', 'checkMap',
        'openMap', 'navMap', 'checkWX', 'checkZFB', 'downRefresh', 'netWorkState', 'openBrowser'
    ];
    var BSL = window.BSL || {};
    names.forEach(function (name) {
        BSL[name] = function () {
            var obj = window.local_telvolio_obj;
            return obj[name].apply(obj, arguments);
        };
    });
    window.BSL = BSL;
})();
