package selveria.cfmu.chmiloader.installer;

import selveria.cfmu.chmiloader.rcdf.IDownloadable;

class MsiPack implements Pack {
  
  
  public MsiPack(IDownloadable msi) {
  }
  
  
  @Override
  public void install() {
  }

}
