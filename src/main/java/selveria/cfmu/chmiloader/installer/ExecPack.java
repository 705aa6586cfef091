package selveria.cfmu.chmiloader.installer;

import selveria.cfmu.chmiloader.rcdf.IDownloadable;

class ExecPack implements Pack {
  
  
  public ExecPack(IDownloadable executable) {
  }
      
  
  
  @Override
  public void install() {
  }
}
